package callbacks

/** The online board's end-of-move callback: DispatchAction's else case (haptics when solved, then refresh). */
typealias BoardCallback = app.callbacks.DispatchAction
