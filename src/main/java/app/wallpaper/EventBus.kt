/*
 * Delivers each published event to current subscribers whose requested class the event is an
 * instance of.
 */
package app.wallpaper

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object EventBus {
    private val relay: PublishSubject<Any> = PublishSubject.create()

    fun <T> ofType(eventType: Class<T>): Observable<T> = relay.ofType(eventType)

    fun publish(event: Any) {
        relay.onNext(event)
    }
}
