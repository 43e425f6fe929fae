package powers

/** Told the power (1 stop, 2 jump) whose button was tapped. */
typealias PowerSelectListener = (Int) -> Unit
