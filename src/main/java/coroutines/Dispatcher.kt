/*
 * Base class for coroutine dispatchers that serves as the context's ContinuationInterceptor. It
 * wraps each intercepted continuation in a DispatchedContinuation tied to this dispatcher and
 * leaves scheduling to subclasses through dispatch.
 */
package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class Dispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Polymorphic key: a lookup finds the ContinuationInterceptor element and returns it only if
     * it is a Dispatcher, otherwise null.
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, Dispatcher>(
        ContinuationInterceptor,
        { it as? Dispatcher }
    )

    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    public override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        // Throws ClassCastException for a continuation not made by interceptContinuation.
        val impl = (continuation as DispatchedContinuation<*>)
        // Detach the reusable continuation, if there is one
        impl.reusableContinuation()?.detachChild()
    }

    override fun toString(): String = "$classSimpleName@$hexAddress"
}
