// Stand-in for the Firebase Realtime Database no-op persistence manager.
package storage

class MemoryStore {
    /**
     * Ignores the task; the real no-op store still runs it.
     */
    fun runInTransaction(task: Any?) {
    }
}
