// Stand-in for kotlin.Pair, with its two parts as fields.
package core

class Pair<A, B>(@JvmField val first: A, @JvmField val second: B)
