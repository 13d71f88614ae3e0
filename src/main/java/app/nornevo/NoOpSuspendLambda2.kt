package app.nornevo

import kotlinx.coroutines.CoroutineScope

// Coroutine body that does nothing and yields null.
val noOpSuspendLambda2: suspend CoroutineScope.() -> Any? = {
    null
}
