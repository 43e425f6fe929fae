/*
 * Draws one slot for each robot in a horizontal row and turns a tap into a robot index. The
 * setters store a value and redraw only when it changes, and onDraw reads count, selectedIndex and
 * target on each pass. Every robot is drawn through one shared PoseState, so the pose fields are
 * set again for each slot. A touch is handled only when the view is enabled and count is not zero.
 * On a release, the tapped slot is selected before onPick is told.
 */
package dev.zalvivex.ricochet.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.robots.Target
import app.ui.helpers.ShapeRenderer
import ui.figure.PoseState
import kotlin.math.min

/**
 * One slot per robot for picking it without tapping the board; the selected robot waves, and the
 * robot the target asks for carries the target's token.
 */
class RobotPickerView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val pen = ShapeRenderer()
    private val pose = PoseState()
    /**
     * Number of slots across the width; 4 until setCount says otherwise.
     */
    private var count = 4
    /**
     * -1 means no slot is highlighted and no robot waves.
     */
    private var selectedIndex = -1
    private var target: Target? = null
    private var onPick: ((Int) -> Unit)? = null

    fun setOnPick(listener: (Int) -> Unit) {
        onPick = listener
    }

    fun setCount(count: Int) {
        if (this.count == count) return
        this.count = count
        invalidate()
    }

    fun setTarget(target: Target?) {
        if (this.target == target) return
        this.target = target
        invalidate()
    }

    fun setSelected(index: Int) {
        if (selectedIndex == index) return
        selectedIndex = index
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        pen.canvas = canvas
        pen.alpha = if (isEnabled) 1f else 0.4f
        // Each slot takes an equal share of the width. For a 400×120 view with 4 robots: slot =
        // 100, s = min(100, 120) × 0.8 = 80.
        val slot = width.toFloat() / count
        val s = min(slot, height.toFloat()) * 0.8f
        for (i in 0 until count) {
            val cx = slot * (i + 0.5f)
            val cy = height / 2f
            if (i == selectedIndex) {
                // The fill keeps the robot's RGB and replaces its alpha with 0x40. It is inset 4
                // px left and right and 2 px top and bottom within the slot.
                pen.drawRoundRect(slot * i + 4f, 2f, slot * (i + 1) - 4f, height - 2f, s * 0.2f, 0x40000000 or (Figures.robotColors[i] and 0xFFFFFF))
                pen.strokeRoundRect(slot * i + 4f, 2f, slot * (i + 1) - 4f, height - 2f, s * 0.2f, 4f, Figures.robotColors[i])
            }
            // pose is shared by all slots, so this resets the raised arm for robots that are not
            // selected.
            pose.backArm = if (i == selectedIndex) 1f else 0f
            pose.handType = 1
            Figures.robots.draw(pen, i, cx, cy - s * 0.05f, s, pose, cy - s * 0.05f)
            val t = target
            // A wildcard target belongs to no single robot, so it puts the token on no slot.
            if (t != null && !t.isWildcard && t.color == i) {
                Figures.tokens.drawToken(pen, t.color, t.symbol, cx + s * 0.42f, cy + s * 0.25f, s * 0.16f)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Also keeps count at zero out of the division that turns x into a slot.
        if (!isEnabled || count == 0) return false
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // Clamping covers touches at or past the edges. With width 400 and count 4, x = 400
            // gives 4, which is clamped to 3.
            val index = (event.x / (width.toFloat() / count)).toInt().coerceIn(0, count - 1)
            setSelected(index)
            onPick?.invoke(index)
            performClick()
        }
        // Accepts DOWN and MOVE too, since the view only receives the later ACTION_UP if it claims
        // the gesture.
        return true
    }
}
