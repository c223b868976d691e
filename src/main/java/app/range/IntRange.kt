package app.range

/**
 * Represents a range of values of type `Int`. Can be used as an [Iterable] of [Ints][Int].
 */
class IntRange(start: Int, endInclusive: Int)
  : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
  override val start: Int get() = first

  override val endInclusive: Int get() = last

  override fun isEmpty(): Boolean = first > last

  /**
   * All empty ranges are equal whatever their bounds, so 5..1 equals EMPTY (1..0).
   */
  override fun equals(other: Any?): Boolean =
    other is IntRange && (isEmpty() && other.isEmpty() ||
        first == other.first && last == other.last)

  /**
   * Empty ranges share -1 so hashing agrees with equals.
   */
  override fun hashCode(): Int =
    if (isEmpty()) -1 else 31 * first + last

  override fun toString(): String = "$first..$last"

  companion object {
    /** An empty range of values of type Int. */
    val EMPTY: IntRange = IntRange(1, 0)
  }
}
