// Stand-in for an R8 lambda holder of Firebase Realtime Database library code (token callbacks).
package app.online2

class CallbackAdapter(kind: Int, first: Any?, second: Any?)
