// Stand-in for the licence server (the real one cannot be had): it refuses every licence.
package stubs.license

object LicenseServerStub {
    /** Whether the user holds a licence for [build] of [applicationType]: never. */
    fun check(applicationType: String, build: String): Boolean = false
}
