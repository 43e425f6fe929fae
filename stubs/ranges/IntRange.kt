// Stand-in for kotlin.ranges.IntRange (both ends included).
package ranges

class IntRange(start: Int, endInclusive: Int, step: Int) : IntProgression(start, endInclusive, step)
