package dev.zalvivex.ricochet.ui

import ui.figure.CharacterFigure
import ui.figure.TokenDrawer

/** The drawers the board, the robot picker and the target icon share, in robot colour order. */
object Figures {
    /** Red, green, blue, yellow and the silver fifth robot (Target.color indexes them). */
    @JvmField
    val robotColors = intArrayOf(
        0xFFE04438.toInt(), 0xFF3BA55C.toInt(), 0xFF3C78E0.toInt(), 0xFFF2C12E.toInt(), 0xFFAEB6C2.toInt(),
    )

    /**
     * Robots, tokens and highlights all index this one array, so a robot or target colour must be
     * below its size.
     */
    @JvmField
    val robots = CharacterFigure(robotColors)

    @JvmField
    val tokens = TokenDrawer(robotColors, 0xFF2A2F3A.toInt())
}
