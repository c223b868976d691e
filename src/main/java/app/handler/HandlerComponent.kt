/*
 * Adapts an Android Handler to ComponentBase's dispatcher members by passing every call to the
 * coroutine library's dispatcher built over the same handler, so coroutines dispatched here run on
 * that handler's looper.
 */
package app.handler

import android.os.Handler
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * The dispatcher over [handler]: hands on to the library's dispatcher for the same handler.
 */
@OptIn(InternalCoroutinesApi::class)
class HandlerComponent(handler: Handler) : ComponentBase() {
    private val dispatcher = handler.asCoroutineDispatcher()

    override val immediate: MainCoroutineDispatcher get() = dispatcher.immediate

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = dispatcher.isDispatchNeeded(context)

    override fun dispatch(context: CoroutineContext, block: Runnable) = dispatcher.dispatch(context, block)

    /**
     * The library's handler dispatcher also implements Delay, and the cast relies on that to post
     * the timed resume.
     */
    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) =
        (dispatcher as Delay).scheduleResumeAfterDelay(timeMillis, continuation)
}
