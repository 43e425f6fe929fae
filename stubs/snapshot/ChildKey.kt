// Stand-in for the Firebase Realtime Database ChildKey.
package snapshot

class ChildKey
