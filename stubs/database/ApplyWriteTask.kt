// Stand-in for an R8 lambda holder of the Firebase Realtime Database that applies a user write.
package database

import sync.NodePath

class ApplyWriteTask(
    @JvmField val tree: WriteTree,
    @JvmField val flag: Boolean,
    @JvmField val path: NodePath,
    @JvmField val value: Any?,
    @JvmField val writeId: Long,
    @JvmField val resolved: Any?,
    @JvmField val kind: Int
)
