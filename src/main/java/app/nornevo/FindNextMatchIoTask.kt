/*
 * Runs the find-next-match lookup and request on the IO dispatcher, suspending the caller until
 * both finish.
 */
package app.nornevo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FindNextMatchIoTask(private val matchId: String) : suspend (CoroutineScope) -> kotlin.Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO, FindNextMatchTask(matchId))
    }
}
