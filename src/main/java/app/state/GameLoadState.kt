package app.state

/** The solve result under the name DeferredRunnable uses. */
typealias GameLoadState = state.GameLoadState
