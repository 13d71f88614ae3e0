/*
 * Provides a suspend invoke that ignores its scope and always returns null.
 */
package app.nornevo

import kotlinx.coroutines.CoroutineScope

class NoOpSuspendLambda {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return null
    }
}
