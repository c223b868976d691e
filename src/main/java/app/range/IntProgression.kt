/*
 * Builds the integer progression used by this package's ranges: the constructor snaps the end onto
 * the step grid, and the iterator walks from first to that last value.
 */
package app.range

/**
 * A progression of values of type `Int` from [first] to [last] by [step]. Its own, since the
 * standard library's constructor is internal and [IntRange] extends this one.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
  val first: Int = start

  /** The last value reached in whole steps from [first], so the iterator stops on it. */
  val last: Int = when {
    // For example, 0 to 10 by 3 gives 10 - 10 % 3 = 9. The difference is taken in Long so that
    // spans wider than Int do not overflow.
    step > 0 && start < endInclusive -> endInclusive - ((endInclusive.toLong() - start) % step).toInt()
    // For example, 10 down to 5 by -2 gives 5 + 5 % 2 = 6.
    step < 0 && start > endInclusive -> endInclusive + ((start.toLong() - endInclusive) % -step.toLong()).toInt()
    else -> endInclusive
  }

  open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

  override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

  companion object {
    fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
      IntProgression(rangeStart, rangeEnd, step)
  }
}
