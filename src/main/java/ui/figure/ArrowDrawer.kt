/*
 * Draws a direction hint as a rounded bar, centred half a cell away from (x, y) toward one of four
 * directions. The renderer is translated to the bar's centre so that every part is laid out along
 * the x axis around the origin. Directions 1 and 3 rotate the canvas by 90 degrees first. The
 * parts are a shadow, a fill, a light stripe, three thin strokes, a highlight dot and an outline.
 * save and restore bracket the transform so it does not leak to later drawing.
 */
package ui.figure

import app.ui.helpers.ShapeRenderer
import kotlin.math.min
import color.ColorUtil

/** Рисует стрелку-подсказку направления. */
object ArrowDrawer {
    /** dx/dy для направлений N, E, S, W */
    private val DIRECTION_DX = intArrayOf(0, 1, 0, -1)
    private val DIRECTION_DY = intArrayOf(-1, 0, 1, 0)

    private val lightColor = ColorUtil.argb(0xE1, 0xC4, 0xEC, 0xFC)
    private val whiteColor = ColorUtil.argb(0xEB, 0xFF, 0xFF, 0xFF)
    private val accentColor = ColorUtil.argb(0xFF, 0x54, 0xA6, 0xD6)
    private val strokeColor = ColorUtil.argb(0xAA, 0x6E, 0xB4, 0xDE)
    private val shadowColor = ColorUtil.argb(0x3C, 0x14, 0x3C, 0x5A)

    /**
     * Стрелка, смещённая от (x, y) на полклетки в сторону direction.
     * strength задаёт длину (не больше 1.1); при strength <= 0 ничего не рисуется.
     */
    fun drawArrow(pen: ShapeRenderer, x: Float, y: Float, size: Float, direction: Int, strength: Float) {
        if (strength <= 0f) return
        // direction must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        val dx = DIRECTION_DX[direction].toFloat()
        val dy = DIRECTION_DY[direction].toFloat()
        val horizontal = direction == 0 || direction == 2
        // For x=100, y=100, size=40 and direction 1, dx is 1 and dy is 0, so the centre lands at
        // (120, 100).
        val centerX = x + dx * size * 0.5f
        val centerY = y + dy * size * 0.5f
        val clamped = min(1.1f, strength)
        // length is a half-extent, because the bar spans -length to length. With size 40 and
        // strength 0.5, length is 9.6 and thickness is 10.8. With the 1.1 cap, the bar never
        // exceeds about 1.06 times size.
        val length = size * 0.48f * clamped
        val thickness = size * 0.27f

        pen.save()
        pen.translate(centerX, centerY)
        // Directions 0 and 2 keep the bar along x; only 1 and 3 rotate it.
        if (!horizontal) pen.rotate(90f)

        // Тень со сдвигом вниз + основная плитка.
        pen.drawRoundRect(
            -length - thickness * 0.1f, -thickness / 2f + thickness * 0.18f,
            length + thickness * 0.1f, thickness / 2f + thickness * 0.18f,
            thickness * 0.4f, shadowColor,
        )
        // The fill is drawn after the shadow, which reaches 0.1 thickness past each end and 0.18
        // thickness lower, so only the shadow's edges stay visible.
        pen.drawRoundRect(-length, -thickness / 2f, length, thickness / 2f, thickness * 0.4f, lightColor)

        // Светлая полоса вдоль плитки.
        pen.strokeLine(-length + thickness * 0.45f, -thickness * 0.2f, length - thickness * 0.45f, -thickness * 0.2f, thickness * 0.2f, whiteColor)

        // Три тонких штриха.
        pen.strokeLine(-length * 0.45f, -thickness * 0.35f, -length * 0.25f, thickness * 0.1f, thickness * 0.08f, strokeColor)
        pen.strokeLine(-length * 0.25f, thickness * 0.1f, -length * 0.35f, thickness * 0.38f, thickness * 0.08f, strokeColor)
        pen.strokeLine(length * 0.35f, -thickness * 0.38f, length * 0.5f, -thickness * 0.3f, thickness * 0.08f, strokeColor)

        // Белый блик + обводка плитки.
        pen.drawCircle(length * 0.12f, thickness * 0.05f, thickness * 0.09f, whiteColor)
        // The outline comes last so it sits over the strokes and the highlight. It reuses the
        // fill's 0.4-thickness corner radius so both edges coincide.
        pen.strokeRoundRect(-length, -thickness / 2f, length, thickness / 2f, thickness * 0.4f, thickness * 0.12f, accentColor)
        pen.restore()
    }
}
