// Stand-in for the Firebase Realtime Database .info child keys.
package database

object InfoKeys {
    const val CONNECTED = "connected"
    const val AUTHENTICATED = "authenticated"
}
