// Stand-in for the Firebase Realtime Database Index.
package snapshot

class Index
