// Stand-in for an R8-repackaged Firebase Realtime Database Path: pieces a, start b, end c.
package j1

class h_2(@JvmField val a: Array<Any?>, @JvmField val b: Int, @JvmField val c: Int)
