// Stand-in for the Firebase Realtime Database ListenProvider.
package sync

class ListenProvider {
    fun stopListening(query: Any?) {
    }
}
