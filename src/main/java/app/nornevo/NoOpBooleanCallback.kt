/*
 * A Boolean callback that ignores its value and does nothing.
 */
package app.nornevo

@Suppress("FunctionName")
internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(param: Boolean) {}
}
