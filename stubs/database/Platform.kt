// Stand-in for the Firebase Realtime Database Android platform: the Android context and app.
package database

class Platform(@JvmField val context: Any, @JvmField val app: Any)
