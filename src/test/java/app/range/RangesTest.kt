/*
 * Checks this package's range builders and coerceIn, including empty ranges and the Int
 * boundaries.
 */
package app.range

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RangesTest {
    @Test
    fun untilAndDownToStepToTheirEnds() {
        assertEquals(listOf(5, 6, 7), (5 until 8).toList())
        // No Int lies before Int.MIN_VALUE, so the result is the empty range.
        assertEquals(IntRange.EMPTY, 0 until Int.MIN_VALUE)
        // The end 5 snaps to 6, since 10 - 5 = 5 and 5 % 2 = 1, so the values are 10, 8 and 6.
        assertEquals(listOf(10, 8, 6), IntProgression.fromClosedRange(10, 5, -2).toList())
        assertEquals(listOf(3, 2, 1), (3 downTo 1).toList())
        assertEquals(emptyList<Int>(), (1 downTo 3).toList())
        // the last value is Int.MAX_VALUE: the iterator must stop there without wrapping
        assertEquals(listOf(Int.MAX_VALUE - 1, Int.MAX_VALUE), IntRange(Int.MAX_VALUE - 1, Int.MAX_VALUE).toList())
    }

    @Test
    fun coerceInClampsAndRefusesAnInvertedRange() {
        assertEquals(10, 15.coerceIn(0, 10))
        assertEquals(0, (-3).coerceIn(0, 10))
        assertThrows(IllegalArgumentException::class.java) { 5.coerceIn(10, 0) }
    }
}
