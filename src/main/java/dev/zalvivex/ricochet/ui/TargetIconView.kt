/*
 * Draws the current target as a token on a light rounded tile, or leaves the view blank when there
 * is no target. setTarget redraws only when the target changes.
 */
package dev.zalvivex.ricochet.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.robots.Target
import app.ui.helpers.ShapeRenderer
import kotlin.math.min

/** The round's target token next to the round number; empty when no target is placed. */
class TargetIconView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val pen = ShapeRenderer()
    private var target: Target? = null

    fun setTarget(target: Target?) {
        if (this.target == target) return
        this.target = target
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val t = target ?: return
        // Sizes both the tile's corner radius (0.2) and the token (0.4) from the shorter side, so
        // a wide view still shows a round token centred in it.
        val side = min(width, height).toFloat()
        pen.canvas = canvas
        pen.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), side * 0.2f, 0xFFF4F1E8.toInt())
        Figures.tokens.drawToken(pen, t.color, t.symbol, width / 2f, height / 2f, side * 0.4f)
    }
}
