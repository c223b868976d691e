/*
 * Checks that a sequence made from an iterator can be walked only once, however it is reached.
 */
package app.sequence

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SequencesTest {
    @Test
    fun onceOnlySequenceThrowsOnTheSecondPass() {
        val sequence = listOf(1, 2, 3).iterator().asSequence()
        // It is already once-only, so constrainOnce returns it as it is.
        assertSame(sequence, constrainOnce(sequence))
        val iterable = sequence.asIterable()
        assertEquals(listOf(1, 2, 3), iterable.toList())
        // The single pass was used up by toList, so asking for a second iterator throws.
        assertThrows(IllegalStateException::class.java) { iterable.iterator() }
        assertThrows(IllegalStateException::class.java) { sequence.toList() }
    }
}
