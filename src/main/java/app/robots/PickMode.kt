package app.robots

/** How a robot is chosen: by tapping it on the board, by the picker buttons, or both. */
enum class PickMode {
    TAP,
    BUTTONS,
    BOTH,
}
