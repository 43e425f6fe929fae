// Stand-in for kotlin.Pair, with its two parts as fields a and b.
package tuples

class Pair<A, B>(@JvmField val a: A, @JvmField val b: B)
