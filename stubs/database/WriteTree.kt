// Stand-in for the Firebase Realtime Database SyncTree with its persistence store.
package database

import storage.MemoryStore

class WriteTree(context: RepoContext, @JvmField val store: MemoryStore, listener: Any)
