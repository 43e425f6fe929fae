// Stand-in for the Firebase Realtime Database value provider over a sync tree at a path.
package database

import sync.NodePath

class TreeValueSource(tree: WriteTree, path: NodePath)
