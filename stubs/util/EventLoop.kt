// Stand-in for the Firebase Realtime Database run loop type.
package util

class EventLoop
