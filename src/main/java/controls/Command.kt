package controls

/** MainActivity's timer tick is the shared task runner, kind 8. */
typealias Command = app.tasks.Command
