package app.range

/**
 * Returns the value coerced to the specified range.
 */
public inline fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
  // An inverted range throws rather than picking a bound; 15.coerceIn(0, 10) returns 10.
  if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
  if (this < minimumValue) return minimumValue
  if (this > maximumValue) return maximumValue
  return this
}

public inline fun maxOf(a: Int, b: Int): Int {
  return if (a >= b) a else b
}

public inline fun minOf(a: Int, b: Int): Int {
  return if (a <= b) a else b
}

/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 */
public infix fun Int.downTo(to: Int): IntProgression {
  return IntProgression.fromClosedRange(this, to, -1)
}

/**
 * Returns a range from this value up to but excluding the specified [to] value.
 *
 * If the [to] value is less than or equal to this value, then the returned range is empty.
 */
public infix inline fun Int.until(to: Int): IntRange {
  // to - 1 would wrap Int.MIN_VALUE to Int.MAX_VALUE, so that case returns EMPTY; 5 until 8 is
  // 5..7.
  return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, to - 1)
}

public inline fun maxOf(a: Long, b: Long): Long {
  return if (a >= b) a else b
}

public inline fun minOf(a: Long, b: Long): Long {
  return if (a <= b) a else b
}
