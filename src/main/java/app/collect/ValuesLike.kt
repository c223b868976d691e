package app.collect

/**
 * Marker for a holder of values; declares no members.
 */
interface ValuesLike<out V>
