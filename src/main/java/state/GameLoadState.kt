package state

/**
 * The result of a solve: app.robots' Solved, NoSolution or Aborted. Java subclasses extend it, so
 * it is abstract rather than sealed. The files name it state.GameLoadState,
 * app.state.GameLoadState, app.robots.GameLoadState, results.ValueCallback and
 * results.ActionResult.
 */
abstract class GameLoadState {
    /** Dispatcher's merged Recaptcha code calls this on its request; a solve result has no token. */
    open fun withToken(token: String?): Any? = this
}
