// Stand-in for the Firebase Realtime Database CompleteChildSource.
package filter

class CompleteChildSource
