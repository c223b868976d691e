package app.maps

/**
 * The middle position of a list: 8 for the 16 butterflies, where the list starts before it scrolls
 * back to the first one.
 */
fun middleIndex(items: List<*>): Int = items.size / 2
