// Stand-in for an R8 lambda holder of the Firebase Realtime Database that applies a user write.
package database

import sync.NodePath

class ApplyWriteTask(
    tree: WriteTree,
    flag: Boolean,
    path: NodePath,
    value: Any?,
    writeId: Long,
    resolved: Any?,
    kind: Int
)
