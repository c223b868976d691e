package app.range

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
internal class IntProgressionIterator(first: Int, private val end: Int, private val step: Int) : IntIterator() {

  /**
   * Must stay above m_next: initializers run in order, and the let below overwrites this false.
   */
  private var m_hasNext: Boolean = false

  private var m_next: Int = (if (step > 0)
    first <= end
  else
    first >= end).let { hasNext ->
    m_hasNext = hasNext
    if (hasNext) first
    else end
  }

  override fun hasNext(): Boolean = m_hasNext

  override fun nextInt(): Int =
    m_next.let {
      // Stops on equality with end without adding step, so Int.MAX_VALUE never wraps; end must lie
      // whole steps from first.
      if (it == end)
        if (m_hasNext) {
          m_hasNext = false
        } else throw NoSuchElementException()
      else m_next += step
      it
    }
}
