// Stand-in for a Firebase Realtime Database repo listener (token changes, server listens).
package database

class RepoListener(repo: Repository)
