// Stand-in for the Firebase app object that takes lifecycle listeners (FirebaseApp internals).
package appcore

class AppInstance {
    fun addListener(listener: Any?) {
    }
}
