/*
 * Terminates the running JVM process immediately with exit status zero.
 */
package views

import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope

object MainMenuExit {

    suspend fun CoroutineScope.exitApplication() {
        exitProcess(0)
    }
}
