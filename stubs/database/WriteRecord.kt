// Stand-in for the Firebase Realtime Database UserWriteRecord: an overwrite or a merge.
package database

import snapshot.Node
import sync.NodePath

class WriteRecord(
    @JvmField val writeId: Long,
    @JvmField val path: NodePath,
    private val node: Node?,
    private val compound: CompoundWrite?
) {
    fun isOverwrite(): Boolean = node != null

    fun overwrite(): Node = node!!

    fun merge(): CompoundWrite = compound!!
}
