// Stand-in for the Firebase Realtime Database LogWrapper.
package database

class Logger {
    fun isDebugEnabled(): Boolean = false

    fun debug(message: String, error: Throwable?) {
    }
}
