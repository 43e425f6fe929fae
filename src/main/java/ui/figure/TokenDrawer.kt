/*
 * Draws game tokens. drawToken translates and scales the renderer so each shape is drawn in a unit
 * space of about -1 to 1 centred on (x, y). Kinds 0 to 3 are fish, star, shell and egg in one
 * palette colour. Kind 4 is a gem coloured from the first four palette entries, and any other kind
 * draws a six-ray kaleidoscope icon. Because stroke widths are given in unit space, they grow with
 * size.
 */
package ui.figure

import app.ui.helpers.ShapeRenderer
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import color.ColorUtil

/** Рисует токены-фигурки. Все фигуры — в нормализованных координатах [-1;1]. */
class TokenDrawer(
    private val colors: IntArray,
    private val outlineColor: Int,
) {
    fun drawToken(pen: ShapeRenderer, colorIndex: Int, kind: Int, x: Float, y: Float, size: Float) {
        pen.save()
        pen.translate(x, y)
        pen.scale(size, size)
        // The gem is handled before the colour lookup because it ignores colorIndex.
        if (kind == 4) {
            drawGem(pen)
        } else {
            // colorIndex is clamped: with six colours, -2 becomes 0 and 9 becomes 5. An empty
            // colors array makes coerceIn throw, since its upper bound would be -1.
            val base = colors[colorIndex.coerceIn(0, colors.size - 1)]
            when (kind) {
                0 -> drawFish(pen, base)
                1 -> drawStar(pen, base)
                2 -> drawShell(pen, base)
                3 -> drawEgg(pen, base)
                else -> drawKaleidoIcon(pen, base)
            }
        }
        // restore undoes the translate and scale, so later drawing is unaffected.
        pen.restore()
    }

    // ---- рыбка: хвост, тело, жабра, блик и глаз ----
    private fun drawFish(pen: ShapeRenderer, base: Int) {
        // хвост
        val tail = pen.resetPath()
        // Each shape is filled and stroked before the next resetPath call.
        val tailPath = tail.path
        tailPath.moveTo(0.42f, 0f)
        tailPath.lineTo(0.95f, -0.42f)
        // The quad control point at 0.82 pulls the back edge inward, giving the tail its notch.
        tailPath.quadTo(0.82f, 0f, 0.95f, 0.42f)
        tailPath.close()
        pen.drawPath(tail, ColorUtil.blend(base, 0xFF000000.toInt(), 0.12f))
        pen.strokePath(tail, 0.09f, outlineColor)
        // тело
        val body = pen.resetPath()
        val bodyPath = body.path
        bodyPath.moveTo(-0.92f, 0f)
        // The body runs from the nose at -0.92 to 0.55 and is symmetric about y=0. It overlaps the
        // tail, which starts at 0.42 and is drawn first, so the body covers the joint.
        bodyPath.cubicTo(-0.62f, -0.62f, 0.28f, -0.62f, 0.55f, 0f)
        bodyPath.cubicTo(0.28f, 0.62f, -0.62f, 0.62f, -0.92f, 0f)
        bodyPath.close()
        pen.drawPath(body, base)
        pen.strokePath(body, 0.09f, outlineColor)
        // жабра
        pen.strokeArc(-0.55f, -0.3f, -0.15f, 0.3f, -60f, 120f, 0.07f, ColorUtil.blend(base, 0xFF000000.toInt(), 0.3f))
        // блик
        pen.drawOval(-0.2f, -0.36f, 0.25f, -0.2f, ColorUtil.withAlpha(0xFFFFFFFF.toInt(), 90))
        // глаз
        pen.drawCircle(-0.58f, -0.1f, 0.12f, 0xFFFFFFFF.toInt())
        // The pupil sits 0.02 left of the eye white's centre and uses the companion shadowColor.
        pen.drawCircle(-0.6f, -0.1f, 0.065f, shadowColor)
    }

    // ---- звезда: пять лучей + светлые точки ----
    private fun drawStar(pen: ShapeRenderer, base: Int) {
        val star = pen.resetPath()
        val path = star.path
        val spikes = 5
        val outer = 0.98
        val inner = 0.46
        // Ten vertices alternate between outer radius 0.98 and inner radius 0.46, stepping π/5
        // from -π/2. For example, i=1 lies at -0.3π on the inner radius.
        for (i in 0 until spikes * 2) {
            val angle = Math.PI * i / spikes - Math.PI / 2
            val r = if (i % 2 == 0) outer else inner
            val px = (cos(angle) * r).toFloat()
            // Every vertex is shifted 0.06 in y, and the dots below use the same offset to stay
            // aligned with the star.
            val py = (sin(angle) * r).toFloat() + 0.06f
            if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
        }
        path.close()
        pen.drawPath(star, base)
        // оконтуривание
        pen.strokePath(star, 0.12f, outlineColor)
        // светлые точки по лучам и в центре
        for (i in 0 until spikes) {
            // A step of 2π/5 hits every even vertex, so the dots sit at radius 0.5 along each
            // spike.
            val angle = i * 2 * Math.PI / spikes - Math.PI / 2
            pen.drawCircle((cos(angle) * 0.5).toFloat(), (sin(angle) * 0.5).toFloat() + 0.06f, 0.07f, ColorUtil.blend(base, 0xFFFFFFFF.toInt(), 0.5f))
        }
        pen.drawCircle(0f, 0.06f, 0.11f, ColorUtil.blend(base, 0xFFFFFFFF.toInt(), 0.35f))
    }

    // ---- ракушка: веер с рёбрами и основание ----
    private fun drawShell(pen: ShapeRenderer, base: Int) {
        val shell = pen.resetPath()
        val shellPath = shell.path
        shellPath.moveTo(0f, 0.62f)
        shellPath.lineTo(-0.8f, -0.05f)
        shellPath.cubicTo(-0.8f, -0.85f, 0.8f, -0.85f, 0.8f, -0.05f)
        shellPath.close()
        pen.drawPath(shell, base)
        // рёбра веером от основания
        for (i in -3..3) {
            pen.strokeLine(0f, 0.55f, i * 0.21f * 1.05f, abs(i) * 0.08f - 0.55f, 0.06f, ColorUtil.blend(base, 0xFF000000.toInt(), 0.25f))
        }
        pen.strokePath(shell, 0.09f, outlineColor)
        // основание
        val hinge = pen.resetPath()
        val hingePath = hinge.path
        hingePath.moveTo(-0.3f, 0.55f)
        hingePath.lineTo(0.3f, 0.55f)
        hingePath.lineTo(0.18f, 0.85f)
        hingePath.lineTo(-0.18f, 0.85f)
        hingePath.close()
        pen.drawPath(hinge, ColorUtil.blend(base, 0xFF000000.toInt(), 0.15f))
        pen.strokePath(hinge, 0.08f, outlineColor)
        pen.drawOval(-0.45f, -0.55f, -0.1f, -0.38f, ColorUtil.withAlpha(0xFFFFFFFF.toInt(), 90))
    }

    // ---- яйцо с пятнами ----
    private fun drawEgg(pen: ShapeRenderer, base: Int) {
        val egg = pen.resetPath()
        val eggPath = egg.path
        // Four mirrored cubics meet at the top (y -0.95) and bottom (y 0.92), with the widest
        // point of ±0.7 at y 0.28.
        eggPath.moveTo(0f, -0.95f)
        eggPath.cubicTo(0.48f, -0.95f, 0.72f, -0.05f, 0.7f, 0.28f)
        eggPath.cubicTo(0.68f, 0.72f, 0.36f, 0.92f, 0f, 0.92f)
        eggPath.cubicTo(-0.36f, 0.92f, -0.68f, 0.72f, -0.7f, 0.28f)
        eggPath.cubicTo(-0.72f, -0.05f, -0.48f, -0.95f, 0f, -0.95f)
        eggPath.close()
        pen.drawPath(egg, base)
        pen.strokePath(egg, 0.09f, outlineColor)
        val spot = ColorUtil.blend(base, 0xFF000000.toInt(), 0.28f)
        pen.drawCircle(0.25f, 0.3f, 0.11f, spot)
        pen.drawCircle(-0.28f, 0.48f, 0.08f, spot)
        pen.drawCircle(0.05f, 0.62f, 0.07f, spot)
        pen.drawCircle(0.3f, -0.25f, 0.07f, spot)
        pen.drawOval(-0.42f, -0.62f, -0.16f, -0.12f, ColorUtil.withAlpha(0xFFFFFFFF.toInt(), 110))
    }

    // ---- самоцвет: 4 грани в цветах палитры ----
    private fun drawGem(pen: ShapeRenderer) {
        // 4 грани, цвета берутся по кругу из палитры
        val quadrants = listOf(
            floatArrayOf(-0.48f, -0.62f, 0f, -0.62f, 0f, -0.18f, -0.92f, -0.18f), // TL
            floatArrayOf(0f, -0.62f, 0.48f, -0.62f, 0.92f, -0.18f, 0f, -0.18f),   // TR
            floatArrayOf(-0.92f, -0.18f, 0f, -0.18f, 0f, 0.95f),                  // BL
            floatArrayOf(0f, -0.18f, 0.92f, -0.18f, 0f, 0.95f))                   // BR
        // Each entry is a flat list of x,y pairs: the top faces have four points and the bottom
        // faces three. colors needs at least four entries, or colors[i % 4] throws.
        quadrants.forEachIndexed { i, tri ->
            val shape = pen.resetPath()
            val p = shape.path
            p.moveTo(tri[0], tri[1])
            var j = 2
            // The loop reads pairs from index 2 onward, since the first pair went to moveTo.
            while (j < tri.size) { p.lineTo(tri[j], tri[j + 1]); j += 2 }
            p.close()
            pen.drawPath(shape, colors[i % 4])
        }
        // общий контур
        val outline = floatArrayOf(-0.48f, -0.62f, 0.48f, -0.62f, 0.92f, -0.18f, 0f, 0.95f, -0.92f, -0.18f)
        // The outline is a pentagon through the outer corners of the four faces, drawn on top of
        // the fills.
        val outlineShape = pen.resetPath()
        val outlinePath = outlineShape.path
        outlinePath.moveTo(outline[0], outline[1])
        var k = 2
        while (k < outline.size) { outlinePath.lineTo(outline[k], outline[k + 1]); k += 2 }
        outlinePath.close()
        pen.strokePath(outlineShape, 0.1f, outlineColor)
        // светлые осевые линии
        pen.strokeLine(-0.92f, -0.18f, 0.92f, -0.18f, 0.06f, 0xFFFFFF or (200.coerceIn(0, 255) shl 24))
        pen.strokeLine(0f, -0.62f, 0f, 0.95f, 0.06f, 0xFFFFFF or (160.coerceIn(0, 255) shl 24))
        // блики
        pen.drawCircle(-0.4f, -0.4f, 0.1f, (200.coerceIn(0, 255) shl 24) or 0xFFFFFF)
        pen.drawCircle(0.3f, -0.45f, 0.05f, (170.coerceIn(0, 255) shl 24) or 0xFFFFFF)
    }

    // ---- мини-калейдоскоп из 6 лучей ----
    private fun drawKaleidoIcon(pen: ShapeRenderer, base: Int) {
        // Pass one draws wide outline-coloured rays, and pass two redraws the same lines narrower
        // in base. This leaves a 0.045 border on each side: (0.26 - 0.17) / 2 for the stem and
        // (0.2175 - 0.1275) / 2 for the branches. The rotations are 0, 60, …, 300 degrees.
        for (i in 0 until 6) {
            pen.save(); pen.rotate(i * 60f)
            pen.strokeLine(0f, 0f, 0f, -0.88f, 0.26f, outlineColor)
            pen.strokeLine(0f, -0.52f, -0.24f, -0.74f, 0.2175f, outlineColor)
            pen.strokeLine(0f, -0.52f, 0.24f, -0.74f, 0.2175f, outlineColor)
            pen.restore()
        }
        for (i in 0 until 6) {
            pen.save(); pen.rotate(i * 60f)
            pen.strokeLine(0f, 0f, 0f, -0.88f, 0.17f, base)
            pen.strokeLine(0f, -0.52f, -0.24f, -0.74f, 0.1275f, base)
            pen.strokeLine(0f, -0.52f, 0.24f, -0.74f, 0.1275f, base)
            pen.restore()
        }
        // The lighter centre disc covers the point where all stems meet.
        pen.drawCircle(0f, 0f, 0.2f, ColorUtil.blend(base, 0xFFFFFFFF.toInt(), 0.4f))
    }

    companion object {
        /**
         * The alpha of 255 shifted by 24 sets the sign bit, so this opaque colour is a negative
         * Int, as are the 0xFF… .toInt() literals above.
         */
        private val shadowColor = (255.coerceIn(0, 255) shl 24) or (24 shl 16) or (29 shl 8) or 0x28
    }
}
