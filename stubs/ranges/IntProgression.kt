// Stand-in for kotlin.ranges.IntProgression.
package ranges

open class IntProgression(val first: Int, val last: Int, val step: Int) : Iterable<Int> {
    override fun iterator(): IntProgressionIterator = IntProgressionIterator(first, last, step)
}
