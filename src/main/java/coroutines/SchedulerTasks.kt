/*
 * Holds marker symbols and converts delays to nanoseconds; for example, 5 ms gives 5_000_000 ns.
 */
package coroutines

/**
 * Markers that are compared by identity.
 */
internal val REMOVED_TASK = Symbol("REMOVED_TASK")
internal val CLOSED_EMPTY = Symbol("CLOSED_EMPTY")

internal fun delayToNanos(timeMillis: Long): Long =
    if (timeMillis > 0L) {
        // Clamps before multiplying, so large delays saturate at Long.MAX_VALUE instead of
        // overflowing. Zero or negative delays give 0.
        if (timeMillis >= Long.MAX_VALUE / 1_000_000L) Long.MAX_VALUE
        else timeMillis * 1_000_000L
    } else 0L
