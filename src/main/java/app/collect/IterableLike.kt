package app.collect

/**
 * Marker for an iterable shape; declares no members.
 */
interface IterableLike<out R>
