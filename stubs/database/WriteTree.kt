// Stand-in for the Firebase Realtime Database SyncTree with its persistence store.
package database

import storage.MemoryStore

class WriteTree(@JvmField val context: RepoContext, @JvmField val store: MemoryStore, @JvmField val listener: Any)
