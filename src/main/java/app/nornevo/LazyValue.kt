/*
 * Caches one value across threads: a volatile read serves it without locking once set, and a
 * synchronized re-check lets only one caller run the creator.
 */
package app.nornevo

import kotlin.jvm.Volatile

// Creates the value once, on first request, and then drops the creator.
abstract class LazyValue(creator: ApiFactory) {
    @Volatile
    private var cachedValue: Any? = null

    private var initializer: ((String) -> Any?)? = creator

    /**
     * The input matters only on the call that creates the value; inputs on later calls are
     * ignored.
     */
    fun create(input: String): Any? {
        var value = cachedValue
        if (value != null) return value

        return kotlin.synchronized(this) {
            value = cachedValue
            if (value == null) {
                val init = initializer!!
                value = init(input)
                cachedValue = value
                initializer = null
            }
            value
        }
    }
}
