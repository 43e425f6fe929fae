// Stand-in for the Firebase Realtime Database listen provider of the .info tree.
package database

class InfoTreeListener(repo: Repository)
