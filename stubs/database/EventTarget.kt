// Stand-in for the Firebase Realtime Database event target holding its run loop.
package database

class EventTarget(@JvmField val value: Any?)
