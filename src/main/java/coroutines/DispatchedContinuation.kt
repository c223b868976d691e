/*
 * Wraps a continuation so that its resumption goes through a dispatcher. The context is the
 * wrapped continuation's own, so the dispatcher decides on the coroutine's real context.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Resumes [continuation] through [dispatcher], or in place when no dispatch is needed.
 */
internal class DispatchedContinuation<T>(
    private val dispatcher: Dispatcher,
    private val continuation: Continuation<T>
) : Continuation<T> {
    override val context: CoroutineContext get() = continuation.context

    override fun resumeWith(result: Result<T>) {
        // When a dispatch is needed, the result is captured in the Runnable and resumed wherever
        // the dispatcher runs it.
        if (dispatcher.isDispatchNeeded(context)) dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        else continuation.resumeWith(result)
    }

    /** The reusable continuation to detach on release; none is made here, so it is null. */
    fun reusableContinuation(): DispatchedContinuation<*>? = null

    fun detachChild() {}
}
