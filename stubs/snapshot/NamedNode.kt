// Stand-in for the Firebase Realtime Database NamedNode (a child key and its node).
package snapshot

class NamedNode(@JvmField val name: ChildKey, @JvmField val node: Node)
