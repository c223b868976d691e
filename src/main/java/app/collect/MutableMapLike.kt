/*
 * Keyed lookup type that can be called as a function, with get and entrySet.
 */
package app.collect

interface MutableMapLike<T,V> : ValuesLike<V>, (T)->V {

  interface Entries<T,V> : MutableIterableLike<V>, (T)->V

  fun entrySet(): Entries<T,V>

  operator fun get(key:T): V
}
