// Stand-in for the account sign-in service (it cannot be had): no network; signing in gives a made-up local account.
package stubs.signin

class SignInService {
    /** The signed-in account name, or null. */
    var account: String? = null
        private set

    fun signIn(): String = "${System.getProperty("user.name")}@localhost".also { account = it }

    fun signOut() {
        account = null
    }
}
