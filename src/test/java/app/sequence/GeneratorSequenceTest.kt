/*
 * Checks that GeneratorSequence yields the seed, then each step until null, that its iterator
 * steps lazily, and that a null seed gives nothing.
 */
package app.sequence

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeneratorSequenceTest {
    @Test
    fun iteratesUntilNull() {
        var steps = 0
        val sequence = GeneratorSequence({ 1 }, { steps++; if (it < 5) it + 1 else null })
        assertEquals(listOf(1, 2, 3, 4, 5), sequence.toList())
        val iterator = sequence.iterator()
        steps = 0
        assertTrue(iterator.hasNext() && iterator.hasNext())
        assertEquals(1, iterator.next())
        // Two hasNext calls and the first next ran the step zero times, so the seed alone answers
        // them.
        assertEquals(0, steps)
        repeat(4) { iterator.next() }
        // Stepping from 5 returns null, so five elements end the iteration.
        assertFalse(iterator.hasNext())
        assertEquals(NoSuchElementException::class, runCatching { iterator.next() }.exceptionOrNull()!!::class)
        assertFalse(GeneratorSequence<Int>({ null }, { it }).iterator().hasNext())
    }
}
