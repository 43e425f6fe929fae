// Stand-in for the Firebase Realtime Database Utilities assertion helper.
package dbutil

object Utilities {
    /**
     * Never throws; the real assert fails when the condition is false.
     */
    @JvmStatic
    fun hardAssert(message: String, condition: Boolean) {
    }
}
