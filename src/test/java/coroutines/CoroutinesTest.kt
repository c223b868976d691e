/*
 * Tests three helpers of the coroutines package against kotlinx.coroutines' own types:
 * delayToNanos, the scope extension newCoroutineContext, and the Dispatcher base class. The first
 * test pins the conversion from milliseconds to nanoseconds, including how it saturates. The
 * second pins when a default dispatcher is added. The third checks that a subclass overriding only
 * dispatch actually runs the coroutine on the thread it chooses.
 */
package coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class CoroutinesTest {
    @Test
    fun delayToNanosSaturates() {
        // Negative and zero delays both give 0, and milliseconds scale by 1,000,000, so 3 becomes
        // 3,000,000.
        assertEquals(0L, delayToNanos(-5L))
        assertEquals(0L, delayToNanos(0L))
        assertEquals(3_000_000L, delayToNanos(3L))
        // Long.MAX_VALUE / 1,000,000 is 9,223,372,036,854, and that times 1,000,000 would still
        // fit below Long.MAX_VALUE by 775,807. The test nonetheless expects Long.MAX_VALUE, so
        // saturation already applies at this input.
        assertEquals(Long.MAX_VALUE, delayToNanos(Long.MAX_VALUE / 1_000_000L))
    }

    @Test
    fun newContextGetsTheDefaultDispatcherOnlyWhenNoneIsGiven() {
        val scope = CoroutineScope(Job())
        // Neither the scope, which holds only a Job, nor the CoroutineName argument supplies an
        // interceptor, so Default is added. When an interceptor is given, as with IO or the
        // scope's Unconfined, it is kept.
        assertSame(Dispatchers.Default, scope.newCoroutineContext(CoroutineName("io"))[ContinuationInterceptor])
        assertSame(Dispatchers.IO, scope.newCoroutineContext(Dispatchers.IO)[ContinuationInterceptor])
        val unconfined = CoroutineScope(Dispatchers.Unconfined)
        assertSame(Dispatchers.Unconfined, unconfined.newCoroutineContext(EmptyCoroutineContext)[ContinuationInterceptor])
    }

    @Test
    fun dispatcherRunsTheCoroutineThroughDispatch() {
        // The pool has a single thread named "own". If withContext had not gone through dispatch,
        // the name read would be runBlocking's test thread instead.
        val pool = Executors.newSingleThreadExecutor { Thread(it, "own") }
        val dispatcher = object : Dispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = pool.execute(block)
        }
        assertEquals("own", runBlocking { withContext(dispatcher) { Thread.currentThread().name } })
        pool.shutdown()
    }
}
