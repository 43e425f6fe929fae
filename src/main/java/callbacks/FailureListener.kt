package callbacks

/** The robot picker's and the power bar's handler: kind 0 selects a robot, kind 1 arms a power. */
typealias FailureListener = app.callbacks.SquareSelectHandler
