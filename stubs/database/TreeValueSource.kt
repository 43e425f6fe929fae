// Stand-in for the Firebase Realtime Database value provider over a sync tree at a path.
package database

import sync.NodePath

class TreeValueSource(@JvmField val tree: WriteTree, @JvmField val path: NodePath)
