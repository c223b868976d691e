/*
 * Creates Android Handlers that are asynchronous when asked and supported, so their messages
 * bypass sync barriers, and eagerly wraps an asynchronous main-looper Handler in a
 * HandlerComponent.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper

object MainThreadHandler {

    /**
     * Any exception during creation, including a reflection failure, leaves this null rather than
     * failing object initialisation.
     */
    private val componentBase: ComponentBase? =
            runCatching {
                HandlerComponent(createHandler(Looper.getMainLooper(), true))
            }
                .getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler =
            if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // API 28 and up call the static createAsync reflectively; older versions try the
                // hidden (Looper, Callback, boolean) constructor and fall back to a plain Handler
                // only when it is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                        .invoke(null, looper) as Handler
                } else {
                    try {
                        Handler::class.java.getDeclaredConstructor(
                                Looper::class.java,
                                Handler.Callback::class.java,
                                Boolean::class.javaPrimitiveType
                        ).newInstance(looper, null, true)
                    } catch (e: NoSuchMethodException) {
                        Handler(looper)
                    }
                }
            } else {
                Handler(looper)
            }

}
