/*
 * A suspend task that does nothing and always returns null.
 */
package app.nornevo

internal class EmptySuspendTask {

    suspend fun run(): Nothing? {
        return null
    }
}
