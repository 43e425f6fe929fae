// Stand-in for the Firebase Realtime Database transaction queue tree.
package database

class WriteQueue
