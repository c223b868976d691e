/*
 * Wraps an iterator as a sequence limited to one iteration, and does not wrap a sequence that is
 * already once-only.
 */
package app.sequence

fun <T> Iterator<T>.asSequence(): Sequence<T> = constrainOnce(object : Sequence<T> {
    override fun iterator(): Iterator<T> = this@asSequence
})

internal fun <T> constrainOnce(sequence: Sequence<T>): Sequence<T> {
    return if (sequence is OnceSequence<T>) {
        sequence
    } else {
        OnceSequence(sequence)
    }
}
