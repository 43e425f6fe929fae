package app.ui.helpers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/**
 * The pen the ui.figure drawers draw with: shapes on [canvas] in its current coordinates, colours
 * as ARGB ints, every colour faded by [alpha].
 */
class ShapeRenderer {
    /** A reusable path; resetPath() hands the first one back empty. */
    class PathSlot {
        val path = Path()
    }

    var canvas: Canvas? = null
    var alpha = 1f

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()
    private val firstPath = PathSlot()
    val secondPath = PathSlot()

    private val c: Canvas get() = canvas!!

    private fun faded(color: Int): Int {
        if (alpha >= 1f) return color
        val a = ((color ushr 24) * alpha.coerceIn(0f, 1f)).toInt()
        return (a shl 24) or (color and 0xFFFFFF)
    }

    fun fillPaint(color: Int): Paint = fill.apply { this.color = faded(color) }

    private fun strokePaint(width: Float, color: Int): Paint = stroke.apply {
        this.color = faded(color)
        strokeWidth = width
    }

    fun save() { c.save() }
    fun restore() { c.restore() }
    fun translate(dx: Float, dy: Float) { c.translate(dx, dy) }
    fun scale(sx: Float, sy: Float) { c.scale(sx, sy) }
    fun rotate(degrees: Float) { c.rotate(degrees) }

    fun drawOval(l: Float, t: Float, r: Float, b: Float, color: Int) {
        rect.set(l, t, r, b)
        c.drawOval(rect, fillPaint(color))
    }

    fun drawCircle(cx: Float, cy: Float, radius: Float, color: Int) = c.drawCircle(cx, cy, radius, fillPaint(color))

    fun drawRoundRect(l: Float, t: Float, r: Float, b: Float, radius: Float, color: Int) {
        rect.set(l, t, r, b)
        c.drawRoundRect(rect, radius, radius, fillPaint(color))
    }

    fun strokeOval(l: Float, t: Float, r: Float, b: Float, width: Float, color: Int) {
        rect.set(l, t, r, b)
        c.drawOval(rect, strokePaint(width, color))
    }

    fun strokeCircle(cx: Float, cy: Float, radius: Float, width: Float, color: Int) =
        c.drawCircle(cx, cy, radius, strokePaint(width, color))

    fun strokeRoundRect(l: Float, t: Float, r: Float, b: Float, radius: Float, width: Float, color: Int) {
        rect.set(l, t, r, b)
        c.drawRoundRect(rect, radius, radius, strokePaint(width, color))
    }

    fun strokeLine(x1: Float, y1: Float, x2: Float, y2: Float, width: Float, color: Int) =
        c.drawLine(x1, y1, x2, y2, strokePaint(width, color))

    fun strokeArc(l: Float, t: Float, r: Float, b: Float, start: Float, sweep: Float, width: Float, color: Int) {
        rect.set(l, t, r, b)
        c.drawArc(rect, start, sweep, false, strokePaint(width, color))
    }

    fun drawArc(l: Float, t: Float, r: Float, b: Float, start: Float, sweep: Float, width: Float, color: Int) =
        strokeArc(l, t, r, b, start, sweep, width, color)

    fun resetPath(): PathSlot = firstPath.apply { path.rewind() }

    fun drawPath(slot: PathSlot, color: Int) = c.drawPath(slot.path, fillPaint(color))

    fun strokePath(slot: PathSlot, width: Float, color: Int) = c.drawPath(slot.path, strokePaint(width, color))

    /** Text centred on (x, y). */
    fun drawText(s: String, x: Float, y: Float, size: Float, color: Int) {
        text.textSize = size
        text.color = faded(color)
        c.drawText(s, x, y - (text.ascent() + text.descent()) / 2f, text)
    }
}
