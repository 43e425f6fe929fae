// Stand-in for the Firebase Realtime Database CompoundWrite (a merge).
package database

class CompoundWrite {
    fun toValueMap(): Map<*, *> = emptyMap<Any?, Any?>()
}
