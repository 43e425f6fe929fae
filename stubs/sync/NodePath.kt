// Stand-in for the Firebase Realtime Database Path.
package sync

class NodePath {
    /**
     * Fixed false; a real root path is empty.
     */
    fun isEmpty(): Boolean = false

    fun asString(): String = ""
}
