package controls

/** The stop and jump power buttons under the board. */
typealias PowerBar = app.tasks.PowerButtonsHolder
