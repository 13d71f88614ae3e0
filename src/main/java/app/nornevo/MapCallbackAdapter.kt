/*
 * Lets a no-argument action serve as a map-taking listener, ignoring the map.
 */
package app.nornevo

@Suppress("FunctionName")
class MapCallbackAdapter(
    private val action: () -> Unit
) : (Map<String, Any?>) -> Unit {
    override fun invoke(param: Map<String, Any?>) {
        action.invoke()
    }
}
