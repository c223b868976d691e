/*
 * Copies sequences into collections by iterating them once; toList fills an ArrayList and then
 * builds a new list from it.
 */
package app.sequence

/** Converts the sequence to an [Iterable]. */
fun <T> Sequence<T>.asIterable(): Iterable<T> {
    return Iterable { iterator() }
}

public inline fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    for (item in this) {
        destination.add(item)
    }
    return destination
}

public fun <T> Sequence<T>.toList(): List<T> {
    return this.toArrayList().toList()
}

public fun <T> Sequence<T>.toArrayList(): MutableList<T> {
    return toCollection(ArrayList<T>())
}
