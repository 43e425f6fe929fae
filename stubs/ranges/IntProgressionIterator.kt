// Stand-in for kotlin.ranges.IntProgressionIterator; hasNext is a field its Java callers read.
package ranges

class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    @JvmField
    var hasNext: Boolean = if (step > 0) first <= last else first >= last

    private var next: Int = first

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        if (!hasNext) throw NoSuchElementException()
        val value = next
        val after = value.toLong() + step
        hasNext = if (step > 0) after <= last else after >= last
        next = after.toInt()
        return value
    }
}
