// Stand-in for a Firebase Realtime Database token provider (auth / app check).
package database

class TokenSource {
    fun addListener(executor: Any?, listener: Any?) {
    }
}
