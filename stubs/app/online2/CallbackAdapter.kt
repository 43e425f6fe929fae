// Stand-in for an R8 lambda holder of Firebase Realtime Database library code (token callbacks).
package app.online2

class CallbackAdapter(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?)
