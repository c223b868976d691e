/*
 * Joins IterableLike<R> and Function<R> into one type and adds no members.
 */
package app.collect

interface MutableIterableLike<R> : IterableLike<R>, Function<R>
