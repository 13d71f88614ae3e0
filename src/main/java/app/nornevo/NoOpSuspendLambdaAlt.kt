package app.nornevo

import kotlinx.coroutines.CoroutineScope

// Coroutine body that does nothing and yields null.
val noOpSuspendLambdaAlt: suspend CoroutineScope.() -> Any? = {
    null
}
