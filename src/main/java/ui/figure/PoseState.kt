package ui.figure

/**
 * How CharacterFigure draws one robot: fades, sitting and lying, lean and stretch, arm lifts
 * (0..1), gaze, blink and what a raised hand holds (handType 1 hand, 2 finger, 3 sign with
 * [label], struck through when [crossedOut]). The defaults draw a robot standing at rest.
 */
class PoseState {
    /**
     * Factors such as opacity, stretch and badgeScale default to 1, and offsets and angles to 0,
     * giving the rest pose.
     */
    var opacity = 1f
    var sit = 0f
    var tilt = 0f
    var lean = 0f
    var stretchX = 1f
    var stretchY = 1f
    var pivotX = 0f
    var pivotY = 0f
    var frontArm = 0f
    var backArm = 0f
    var liftThreshold = 0f
    var armAngle = 0f
    var headX = 0f
    var headY = 0f
    var blink = 0f
    var sway = 0f
    var badgeScale = 1f
    var facing = 0
    var handType = 0
    var crossedOut = false
    var label: String? = null
}
