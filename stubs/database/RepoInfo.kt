// Stand-in for the Firebase Realtime Database RepoInfo (host, namespace, secure).
package database

class RepoInfo(
    @JvmField val host: String,
    @JvmField val namespace: String,
    @JvmField val secure: Boolean
)
