// Stand-in for a Firebase Auth error check of the Recaptcha wrapper.
package reporting

object ErrorReporter {
    @JvmStatic
    fun check(error: Any?) {
    }
}
