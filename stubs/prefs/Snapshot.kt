// Stand-in for mutable DataStore preferences: entries by key.
package prefs

class Snapshot {
    private val map = LinkedHashMap<Key, Any>()

    // A copy, so callers may put and remove while they walk it.
    fun entries(): Map<*, Any?> = LinkedHashMap<Key, Any?>(map)

    fun put(key: Key, value: Any) {
        map[key] = value
    }

    fun remove(key: Key) {
        map.remove(key)
    }
}
