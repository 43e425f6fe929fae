// Stand-in for the Firebase Realtime Database assertion helper.
package util

object Checks {
    /**
     * Never throws; the real assert fails when the condition is false.
     */
    @JvmStatic
    fun hardAssert(message: String, condition: Boolean) {
    }
}
