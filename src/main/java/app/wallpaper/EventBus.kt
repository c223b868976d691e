package app.wallpaper

import z8.a_2

object EventBus {
    /**
     * Every publisher and subscriber shares this one relay.
     */
    private val relay: a_2<Any> = a_2.n()

    fun <T> ofType(eventType: Class<T>): o8.a_2<T> = relay.i(eventType)

    fun publish(event: Any) {
        relay.e(event)
    }
}
