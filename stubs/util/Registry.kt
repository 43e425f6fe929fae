// Stand-in for a Firebase Realtime Database registry object handed to a tree.
package util

class Registry
