/*
 * Wraps a sequence so only the first iterator() call, even among racing threads, gets it; later
 * calls throw.
 */
package app.sequence

import java.util.concurrent.atomic.AtomicReference

internal class OnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {

    private val source = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        return source.getAndSet(null)?.iterator()
            ?: throw IllegalStateException("This sequence can be consumed only once.")
    }

}
