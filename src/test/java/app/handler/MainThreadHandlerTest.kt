/*
 * Checks that a handler from MainThreadHandler.createHandler runs posted work on the main thread
 * even when the work is posted from another thread. It also checks that the handler's flag decides
 * whether sent messages are asynchronous.
 */
package app.handler

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainThreadHandlerTest {
    @Test
    fun handlerPostsToTheMainLooper() {
        val main = Looper.getMainLooper()
        val handler = MainThreadHandler.createHandler(main, true)
        var ranOn: Thread? = null
        // The background thread is joined before the looper runs, so the runnable is still queued
        // when idle() executes it.
        Thread { handler.post { ranOn = Thread.currentThread() } }.apply { start(); join() }
        shadowOf(main).idle()
        assertSame(main.thread, ranOn)

        val message = Message.obtain(handler) {}
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)
        val plain = Message.obtain(MainThreadHandler.createHandler(main, false)) {}
        plain.target.sendMessage(plain)
        assertFalse(plain.isAsynchronous)
        shadowOf(main).idle()
    }
}
