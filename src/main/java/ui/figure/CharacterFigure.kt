/*
 * Draws one character figure onto a ShapeRenderer, as a standing or a lying pose, from shapes laid
 * out in a unit space that draw scales by s. The constructor works out per-part color variants
 * from the base palette and a shape type per part. draw picks from those arrays by index, so index
 * must be below base.size. draw paints a ground shadow, then crossfades the standing figure
 * against the lying one as pose.sit goes from 0 to 1. The private helpers draw in whatever
 * transform and alpha draw has set up, and every save they make is matched by a restore.
 */
package ui.figure

import color.ColorUtil
import app.ui.helpers.ShapeRenderer
import kotlin.math.cos
import kotlin.math.sin

class CharacterFigure(base: IntArray, shapeTypes: IntArray? = null) {
    private val partCount = base.size
    /**
     * Copied, so later writes to the caller's array do not change the figure's colors.
     */
    private val baseColors = base.copyOf()
    /**
     * Each variant array has one entry per part and is built by blending that part's base color
     * with opaque white or black by the given factor.
     */
    private val highlightColors = IntArray(partCount) { i -> ColorUtil.blend(base[i], 0xFFFFFFFF.toInt(), 0.35f) }
    private val shadowColors = IntArray(partCount) { i -> ColorUtil.blend(base[i], 0xFF000000.toInt(), 0.22f) }
    private val darkShadeColors = IntArray(partCount) { i -> ColorUtil.blend(base[i], 0xFF000000.toInt(), 0.55f) }
    /**
     * Perceived brightness from the red, green and blue bytes with weights 0.299/0.587/0.114. For
     * pure white it is 255, above 165, so the blend factor is 0.42. For mid gray 128 it is 0.34,
     * so bright bases are darkened more.
     */
    private val contrastColors = IntArray(partCount) { i ->
        val brightness = ((base[i] shr 16 and 0xff) * 0.299f + (base[i] shr 8 and 0xff) * 0.587f + (base[i] and 0xff) * 0.114f)
        val factor = if (brightness > 165f) 0.42f else 0.34f
        ColorUtil.blend(base[i], 0xFF000000.toInt(), factor)
    }
    /**
     * An entry the caller gives wins, and any part past the end of that array (or every part when
     * it is null) gets i % 5. For example, part 7 gets type 2 and part 4 gets type 4, which falls
     * to the else branches.
     */
    private val shapeTypes = IntArray(partCount) { i ->
        shapeTypes?.getOrNull(i) ?: (i % 5)
    }
    private val eyeColor = whiteColor

    /**
     * x and y place the figure's origin, and s is the size one layout unit takes on screen.
     * pen.alpha is multiplied by the pose opacity and set back to its old value before returning.
     * The shadow comes first and is drawn for both poses.
     */
    fun draw(pen: ShapeRenderer, index: Int, x: Float, y: Float, s: Float, pose: PoseState, groundY: Float) {
        val alphaScale = pose.opacity.coerceIn(0f, 1f)
        // With opacity 0 or less, nothing is drawn and pen.alpha is left untouched.
        if (alphaScale <= 0f) return
        val oldAlpha = pen.alpha
        val sit = pose.sit.coerceIn(0f, 1f)
        val tilt = pose.tilt.coerceIn(0f, 1.5f)
        // tilt is clamped to at most 1.5, so squash runs from 1 down to 0.475.
        val squash = 1f - 0.35f * tilt
        // Half-width and half-height of the shadow oval. With s = 100, sit = 0 and tilt = 0, they
        // are 30 and 7.
        val shadowW = (0.30f + sit * 0.10f) * s * squash
        val shadowH = 0.07f * s * squash
        // The shadow sits 0.445·s below groundY when standing and 0.10·s below it when lying,
        // moving linearly in between.
        val shadowY = groundY + (0.445f * s) * (1f - sit) + (0.10f * s * sit)
        pen.alpha = oldAlpha * alphaScale
        // Black with alpha 70 at tilt 0, fading to 25 at tilt 1.5.
        pen.drawOval(x - shadowW, shadowY - shadowH, x + shadowW, shadowY + shadowH, (70 - 30 * tilt).toInt().coerceIn(0, 255) shl 24)
        val orange = orangeColor
        val brown = brownColor
        val uiInk = inkColor
        val contrast = contrastColors[index]
        val pale = paleColor
        val eye = eyeColor
        val pink = pinkColor

        // Standing pose. Its alpha is scaled by 1 − sit², while the lying pose below uses sit. At
        // sit = 0.5 the two draw at 0.75 and 0.5 of the alpha, overlapping during the change.
        if (sit < 1f) {
            pen.alpha = oldAlpha * alphaScale * (1f - sit * sit)
            pen.save()
            pen.translate(x, y)
            pen.scale(s, s)
            // From here on, coordinates are in units of s relative to (x, y), nudged down by
            // 0.025.
            pen.translate(0f, 0.025f)
        // Lean, stretch and sit-squash each pivot about a fixed point. For lean and sit that point
        // is y = 0.43, the level of the feet, so the feet stay put while the body bends.
        if (pose.lean != 0f) {
            pen.translate(0f, 0.43f)
            pen.rotate(pose.lean)
            pen.translate(0f, -0.43f)
        }
        if (pose.stretchX != 1f || pose.stretchY != 1f) {
            pen.translate(pose.pivotX, pose.pivotY)
            pen.scale(pose.stretchX, pose.stretchY)
            pen.translate(-pose.pivotX, -pose.pivotY)
        }
        // At sit = 0.5 the body is scaled 1.075 wide and 0.725 tall about the feet line.
        if (sit > 0f) {
            pen.translate(0f, 0.43f)
            pen.scale(1f + sit * 0.15f, 1f - sit * 0.55f)
            pen.translate(0f, -0.43f)
        }
            // Feet are drawn before the arms and the body, so the body covers their upper edge.
            val outline = darkShadeColors[index]
            pen.drawOval(-0.22f, 0.36f, -0.02f, 0.45f, orange)
            pen.drawOval(0.02f, 0.36f, 0.22f, 0.45f, orange)
            pen.strokeOval(-0.22f, 0.36f, -0.02f, 0.45f, 0.018f, brown)
            pen.strokeOval(0.02f, 0.36f, 0.22f, 0.45f, 0.018f, brown)

            // Front arm first (mirrored), back arm second so the back arm is drawn on top
            val frontLift = pose.frontArm.coerceIn(0f, 1f)
            // Above pose.liftThreshold the front arm is drawn raised, mirrored with scale(-1, 1)
            // so drawRaisedLimb's right-side geometry lands on the left. Otherwise it hangs on
            // side −1.
            if (frontLift > pose.liftThreshold) {
                pen.save()
                pen.scale(-1f, 1f)
                drawRaisedLimb(pen, index, frontLift, pose)
                pen.restore()
            } else {
                drawLimb(pen, index, -1f, pose.liftThreshold, pose.armAngle)
            }
            val backLift = pose.backArm.coerceIn(0f, 1f)
            // The back arm needs no mirroring because drawRaisedLimb already uses the right
            // shoulder.
            if (backLift > pose.liftThreshold) {
                drawRaisedLimb(pen, index, backLift, pose)
            } else {
                // The hanging back arm gets the negated armAngle, so both hanging arms swing
                // symmetrically.
                drawLimb(pen, index, 1f, pose.liftThreshold, -pose.armAngle)
            }

            // Body oval drawn after both arms, so it hides the shoulder ends of the limbs.
            pen.drawOval(-0.30f, -0.33f, 0.30f, 0.41f, baseColors[index])
            pen.strokeOval(-0.30f, -0.33f, 0.30f, 0.41f, 0.026f, outline)
            // Soft white highlight with alpha 60 at the body's upper left.
            pen.drawOval(-0.22f, -0.27f, -0.07f, -0.05f, 0xFFFFFF or (60.coerceIn(0, 255) shl 24))
            // The belly, the two eye patches and the translucent pink cheeks all sit on top of the
            // body fill.
            pen.drawOval(-0.20f, -0.06f, 0.20f, 0.39f, eye)
            pen.drawCircle(-0.085f, -0.13f, 0.105f, eye)
            pen.drawCircle(0.085f, -0.13f, 0.105f, eye)
            pen.drawOval(-0.20f, -0.09f, -0.12f, -0.04f, pink)
            pen.drawOval(0.12f, -0.09f, 0.20f, -0.04f, pink)

            // headX and headY are clamped to ±1 and shift both pupils together, by at most 0.028
            // sideways and 0.020 vertically.
            val gaze = pose.headX.coerceIn(-1f, 1f) * 0.028f
            val vertical = pose.headY.coerceIn(-1f, 1f) * 0.020f
            val blinkOpen = pose.blink.coerceIn(0f, 1f)
            // blink 0 gives a half-height of 0.052, and blink 1 flattens it to 0.007, a thin line.
            val eyeHalfHeight = 0.045f * (1f - blinkOpen) + 0.007f
            // offset takes only −1 and 1, giving the two pupils at ±0.078.
            for (offset in -1..1 step 2) {
                val cx = offset * 0.078f + gaze
                val cy = -0.140f + vertical
                pen.drawOval(cx - 0.036f, cy - eyeHalfHeight, cx + 0.036f, cy + eyeHalfHeight, uiInk)
                // The white catchlight (-1 is opaque white) shows only while blink is below 0.5,
                // so it disappears as the eye closes.
                if (pose.blink < 0.5f) pen.drawCircle(cx - 0.012f, cy - 0.016f, 0.013f, -1)
            }

            val tuftSway = pose.headX.coerceIn(-1f, 1f) * 0.030f
            // resetPath hands back the renderer's shared path object, so each shape is built and
            // drawn before the next resetPath call reuses it.
            val tuft = pen.resetPath()
            tuft.path.apply {
                moveTo(-0.055f + tuftSway, -0.075f)
                quadTo(tuftSway, -0.10f, 0.055f + tuftSway, -0.075f)
                lineTo(tuftSway, -0.005f)
                close()
            }
            pen.drawPath(tuft, orange)
            pen.strokePath(tuft, 0.014f, brown)

            // The brush swings by at most 0.02 as pose.sway changes. The pale stripe below moves
            // by half that amount.
            val brushSway = kotlin.math.sin(pose.sway * 0.006f) * 0.02f
            val brush = pen.resetPath()
            brush.path.apply {
                moveTo(0.10f, 0.02f)
                lineTo(0.19f, 0.02f)
                lineTo(0.21f + brushSway, 0.21f)
                lineTo(0.12f + brushSway, 0.22f)
                close()
            }
            pen.drawPath(brush, contrast)
            pen.strokeLine(0.135f + brushSway, 0.215f, 0.14f + brushSway, 0.25f, 0.014f, contrast)
            pen.strokeLine(0.175f + brushSway, 0.21f, 0.185f + brushSway, 0.245f, 0.014f, contrast)
            pen.strokeLine(0.115f + brushSway * 0.5f, 0.11f, 0.20f + brushSway * 0.5f, 0.105f, 0.018f, pale)

            // A contrast band across the body with five short pale slashes at x = −0.2, −0.1, 0,
            // 0.1 and 0.2.
            pen.drawRoundRect(-0.26f, -0.035f, 0.26f, 0.045f, 0.04f, contrast)
            for (band in -2..2) {
                val bx = band * 0.10f
                pen.strokeLine(bx - 0.012f, -0.022f, bx + 0.012f, 0.032f, 0.016f, pale)
            }

            // Headwear comes after the face and band so it overlaps the top of the body.
            drawHeadwear(pen, index)

            // Held items: back arm first, then the mirrored front arm
            if (backLift > 0f && backLift > pose.liftThreshold) {
                // The back hand holds the item chosen by pose.handType. The check on 0 only
                // matters if liftThreshold is negative.
                drawHandItem(pen, index, backLift, pose.handType, pose)
            }
            // The front hand always shows type 1, the open hand, mirrored the same way as its
            // raised arm.
            if (frontLift > 0f && frontLift > pose.liftThreshold) {
                pen.save()
                pen.scale(-1f, 1f)
                drawHandItem(pen, index, frontLift, 1, pose)
                pen.restore()
            }

            // Matches the save above, undoing all standing-pose transforms before the lying pose
            // sets its own.
            pen.restore()
        }

        if (sit > 0f) {
            // Lying pose. It fades in with sit and is drawn on top of any standing pose still
            // fading out.
            pen.alpha = oldAlpha * alphaScale * sit
            // The lying figure turns by ((facing + 3) % 4) quarter turns: facing 0 turns 270°, 1
            // turns 0°, 2 turns 90° and 3 turns 180°. Kotlin's % keeps the sign, so a negative
            // facing can give a negative turn.
            pen.save()
            pen.translate(x, y)
            pen.scale(s, s)
            // Turn by the facing direction in quarter turns
            pen.rotate(((pose.facing + 3) % 4) * 90f)
            // Grows from 0.7 of full size at small sit to 1.0 at sit = 1.
            val lay = 0.7f + sit * 0.3f
            pen.scale(lay, lay)
            val outline = darkShadeColors[index]

            pen.drawOval(-0.47f, -0.11f, -0.35f, -0.03f, orange)
            pen.drawOval(-0.47f, 0.03f, -0.35f, 0.11f, orange)

            // side takes only −1 and 1. The two arms mirror across the body axis, each tipped by
            // 28° less 0.3·armAngle.
            for (side in -1..1 step 2) {
                pen.save()
                pen.translate(-0.02f, side * 0.19f)
                pen.rotate((-28f + pose.armAngle * 0.3f) * side)
                pen.drawOval(-0.20f, -0.055f, 0.06f, 0.055f, shadowColors[index])
                pen.strokeOval(-0.20f, -0.055f, 0.06f, 0.055f, 0.020f, outline)
                pen.restore()
            }

            // Bends the contrast stroke with pose.sway, by at most 0.05 either way.
            val waveY = kotlin.math.sin(pose.sway * 0.03f) * 0.05f
            val wave = pen.resetPath()
            wave.path.apply {
                moveTo(0.14f, 0.13f)
                quadTo(-0.06f, 0.22f + waveY, -0.30f, 0.20f - waveY)
            }
            pen.strokePath(wave, 0.075f, contrast)
            pen.strokeLine(-0.12f, 0.215f + waveY * 0.6f, -0.17f, 0.210f, 0.020f, pale)

            // Body, band, head, face, eyes and beak are drawn in back-to-front order along +x,
            // which is the direction the figure faces after the rotation.
            pen.drawOval(-0.40f, -0.21f, 0.28f, 0.21f, baseColors[index])
            pen.strokeOval(-0.40f, -0.21f, 0.28f, 0.21f, 0.026f, outline)
            // A white highlight with alpha 55.
            pen.drawOval(-0.26f, -0.15f, 0.08f, -0.05f, ColorUtil.withAlpha(-1, 55))

            pen.drawRoundRect(0.12f, -0.19f, 0.21f, 0.19f, 0.04f, contrast)
            pen.strokeLine(0.165f, -0.12f, 0.165f, -0.05f, 0.018f, pale)
            pen.strokeLine(0.165f, 0.05f, 0.165f, 0.12f, 0.018f, pale)

            // The head circle overlaps the body's right end and the band, hiding their seam.
            pen.drawCircle(0.31f, 0f, 0.155f, baseColors[index])
            pen.strokeCircle(0.31f, 0f, 0.155f, 0.024f, outline)
            pen.drawOval(0.33f, -0.11f, 0.45f, 0.11f, eye)
            pen.drawCircle(0.395f, -0.055f, 0.024f, uiInk)
            pen.drawCircle(0.395f, 0.055f, 0.024f, uiInk)
            // The beak points along +x, 0.54 units out from the origin.
            val beak = pen.resetPath()
            beak.path.apply {
                moveTo(0.44f, -0.045f)
                lineTo(0.54f, 0f)
                lineTo(0.44f, 0.045f)
                close()
            }
            pen.drawPath(beak, orange)
            pen.strokePath(beak, 0.014f, brown)

            // Accessory of the lying figure, chosen per part by shapeTypes
            when (shapeTypes[index]) {
                // The shape-type cases match those in drawHeadwear. Types 0–3 draw in
                // contrastColors, and every other value draws the slate accessory.
                0 -> {
                    val apple = contrastColors[index]
                    pen.drawCircle(0.27f, 0f, 0.100f, apple)
                    pen.drawCircle(0.26f, 0f, 0.045f, paleColor)
                }
                1 -> {
                    val stick = paleColor
                    pen.strokeLine(0.28f, -0.15f, 0.28f, 0.15f, 0.040f, contrastColors[index])
                    pen.drawCircle(0.29f, -0.165f, 0.055f, stick)
                    pen.drawCircle(0.29f, 0.165f, 0.055f, stick)
                }
                2 -> {
                    val macaron = contrastColors[index]
                    pen.drawCircle(0.27f, 0f, 0.105f, macaron)
                    pen.drawOval(0.33f, -0.08f, 0.43f, 0.08f, ColorUtil.blend(macaron, 0xFF000000.toInt(), 0.25f))
                }
                3 -> {
                    val ribbon = contrastColors[index]
                    pen.drawOval(0.17f, -0.11f, 0.27f, -0.01f, ribbon)
                    pen.drawOval(0.17f, 0.01f, 0.27f, 0.11f, ribbon)
                }
                else -> {
                    // The ring color is the part's base color blended 10% toward black, the same
                    // stripe color as the else headwear.
                    pen.drawCircle(0.27f, 0f, 0.11f, slateColor)
                    pen.strokeCircle(0.27f, 0f, 0.075f, 0.020f, ColorUtil.blend(baseColors[index], 0xFF000000.toInt(), 0.10f))
                }
            }

            // Matches the lying-pose save. pen.alpha is then set back to the value it had on
            // entry.
            pen.restore()
        }
        pen.alpha = oldAlpha
    }

    /**
     * Draws in the standing pose's unit space, above the body, which spans y from −0.33 to 0.41.
     * It picks a style from shapeTypes[index].
     */
    private fun drawHeadwear(pen: ShapeRenderer, index: Int) {
        val contrast = contrastColors[index]
        val pale = paleColor
        when (shapeTypes[index]) {
            // Dome cap closed along y = −0.24, with a pale brim and a pom-pom on top.
            0 -> {
                val bandColor = contrast
                val puff = pale
                val cap = pen.resetPath()
                cap.path.apply {
                    moveTo(-0.19f, -0.24f)
                    cubicTo(-0.19f, -0.44f, 0.19f, -0.44f, 0.19f, -0.24f)
                    close()
                }
                pen.drawPath(cap, bandColor)
                // Two translucent pleat lines
                val pleat = pale and 0x00FFFFFF
                // Pleat lines keep the pale color's RGB with alpha 140.
                pen.strokeLine(-0.07f, -0.38f, -0.05f, -0.27f, 0.014f, pleat or (140.coerceIn(0, 255) shl 24))
                pen.strokeLine(0.07f, -0.38f, 0.05f, -0.27f, 0.014f, pleat or (140.coerceIn(0, 255) shl 24))
                pen.drawRoundRect(-0.215f, -0.275f, 0.215f, -0.205f, 0.035f, puff)
                // Pom-pom on top with a translucent contrast outline
                pen.drawCircle(0.0f, -0.43f, 0.060f, puff)
                // The pom-pom's outline takes the contrast color's RGB with alpha 120.
                val pomOutline = (contrast and 0x00FFFFFF) or (120.coerceIn(0, 255) shl 24)
                pen.strokeCircle(0.0f, -0.43f, 0.060f, 0.012f, pomOutline)
            }
            1 -> {
                // Arc band with a ringed circle on each side
                val hatColor = contrast
                val band = pale
                // A stroked arc of the ellipse spanning x ±0.27 and y −0.42..0, starting at 195°
                // and sweeping 150°.
                pen.drawArc(-0.27f, -0.42f, 0.27f, 0.0f, 195f, 150f, 0.040f, hatColor)
                for (side in -1..1 step 2) {
                    val bx = side * 0.265f
                    pen.drawCircle(bx, -0.17f, 0.075f, band)
                    pen.strokeCircle(bx, -0.17f, 0.075f, 0.022f, hatColor)
                }
            }
            // Dome cap like type 0, with a darker visor oval shifted to the right, and a glint
            // line and button on the crown.
            2 -> {
                val capColor = contrastColors[index]
                val capGlint = pale
                val cap = pen.resetPath()
                cap.path.apply {
                    moveTo(-0.20f, -0.235f)
                    cubicTo(-0.20f, -0.43f, 0.20f, -0.43f, 0.20f, -0.235f)
                    close()
                }
                pen.drawPath(cap, capColor)
                pen.drawOval(0.02f, -0.275f, 0.36f, -0.205f, ColorUtil.blend(capColor, 0xFF000000.toInt(), 0.25f))
                pen.strokeLine(0.0f, -0.400f, 0.0f, -0.250f, 0.012f, ColorUtil.withAlpha(capGlint, 120))
                pen.drawCircle(0.0f, -0.395f, 0.028f, capGlint)
            }
            3 -> {
                // Two triangles meeting at a knot
                pen.save()
                // The whole bow is placed at (0.11, −0.31) and tilted 18°. The shape coordinates
                // below are relative to the knot.
                pen.translate(0.11f, -0.31f)
                pen.rotate(18f)
                val leftWing = pen.resetPath()
                leftWing.path.apply {
                    moveTo(0f, 0f)
                    lineTo(-0.14f, -0.08f)
                    lineTo(-0.14f, 0.08f)
                    close()
                }
                // The right wing needs a second path because the left one is still needed until
                // both are drawn. rewind clears whatever that path held before.
                val rightWing = pen.secondPath
                rightWing.path.apply {
                    rewind()
                    moveTo(0f, 0f)
                    lineTo(0.14f, -0.08f)
                    lineTo(0.14f, 0.08f)
                    close()
                }
                // Each wing is filled and then stroked 0.03 wide in the same color, which rounds
                // and thickens its edges.
                pen.drawPath(leftWing, contrast)
                pen.strokePath(leftWing, 0.03f, contrast)
                pen.drawPath(rightWing, contrast)
                pen.strokePath(rightWing, 0.03f, contrast)
                pen.drawCircle(-0.085f, 0f, 0.018f, pale)
                pen.drawCircle(0.085f, 0f, 0.018f, pale)
                pen.drawCircle(0f, 0f, 0.040f, ColorUtil.blend(contrast, 0xFF000000.toInt(), 0.20f))
                pen.restore()
            }
            else -> {
                // Top hat in slate: a brim oval and a tall rounded crown.
                val crown = slateColor
                pen.drawOval(-0.21f, -0.30f, 0.21f, -0.24f, crown)
                pen.drawRoundRect(-0.13f, -0.50f, 0.13f, -0.265f, 0.025f, crown)
                val stripe = ColorUtil.blend(baseColors[index], 0xFF000000.toInt(), 0.10f)
                // This draws straight onto pen.canvas, which must be non-null here, because !!
                // throws otherwise.
                pen.canvas!!.drawRect(-0.13f, -0.32f, 0.13f, -0.28f, pen.fillPaint(stripe))
                // A thin white shine with alpha 50 on the crown's left side.
                pen.drawOval(-0.10f, -0.48f, -0.04f, -0.36f, ColorUtil.withAlpha(-1, 50))
            }
        }
    }

    /** Draws the item held in a raised hand, chosen by [handType]. */
    private fun drawHandItem(pen: ShapeRenderer, index: Int, lift: Float, handType: Int, pose: PoseState) {
        // Hand position is the point 0.29 along the limb angle drawRaisedLimb uses, without its
        // armAngle term. At lift 1 the angle is −152°, giving handX ≈ 0.406 and handY ≈ −0.286.
        val armAngle = 26f - 178f * lift
        val rad = Math.toRadians(armAngle.toDouble())
        val handX = 0.27f - sin(rad).toFloat() * 0.29f
        val handY = -0.030f + cos(rad).toFloat() * 0.29f
        // Fade the item in once the lift passes 0.35
        val oldAlpha = pen.alpha
        // Lift 0.6 gives half the alpha, and from 0.85 up the item is fully opaque.
        val fadeAmount = ((lift - 0.35f) / 0.5f).coerceIn(0f, 1f)
        pen.alpha = fadeAmount * oldAlpha
        // Any handType other than 1–3 draws nothing, though alpha is still set and restored.
        when (handType) {
            // Open hand scaled 1.7, with palm, thumb and fingers in white outlined in gray-blue.
            1 -> {
                pen.save()
                pen.translate(handX, handY - 0.06f)
                pen.scale(1.7f, 1.7f)
                // Four fanned fingers
                for (i in 0 until 4) {
                    // The fingers fan out at −27°, −9°, 9° and 27° around the palm center.
                    pen.save()
                    pen.rotate(-27f + i * 18f)
                    pen.drawRoundRect(-0.022f, -0.135f, 0.022f, -0.030f, 0.022f, pureWhiteColor)
                    pen.strokeRoundRect(-0.022f, -0.135f, 0.022f, -0.030f, 0.022f, 0.012f, grayBlueColor)
                    pen.restore()
                }
                // Thumb
                pen.save()
                    // The thumb is tilted 62°, well apart from the fingers.
                    pen.rotate(62f)
                    pen.drawRoundRect(-0.022f, -0.100f, 0.022f, -0.010f, 0.022f, pureWhiteColor)
                    pen.strokeRoundRect(-0.022f, -0.100f, 0.022f, -0.010f, 0.022f, 0.012f, grayBlueColor)
                pen.restore()
                
                // Palm
                pen.drawCircle(0f, 0f, 0.068f, pureWhiteColor)
                pen.strokeCircle(0f, 0f, 0.068f, 0.012f, grayBlueColor)
                pen.restore()
            }
            // Pointing hand scaled 1.6: one raised finger over a closed fist with a crease line.
            2 -> {
                pen.save()
                pen.translate(handX, handY - 0.05f)
                pen.scale(1.6f, 1.6f)
                // Raised finger
                pen.drawRoundRect(-0.026f, -0.19f, 0.026f, -0.020f, 0.026f, pureWhiteColor)
                pen.strokeRoundRect(-0.026f, -0.19f, 0.026f, -0.020f, 0.026f, 0.012f, grayBlueColor)
                // Closed fist
                pen.drawRoundRect(-0.062f, -0.055f, 0.062f, 0.060f, 0.050f, pureWhiteColor)
                pen.strokeRoundRect(-0.062f, -0.055f, 0.062f, 0.060f, 0.050f, 0.012f, grayBlueColor)
                pen.strokeLine(-0.030f, 0f, 0.030f, 0f, 0.010f, grayBlueColor)
                pen.restore()
            }
            // A sign on a stick, scaled by pose.badgeScale around the hand point.
            3 -> {
                // Round sign on a stick, with an optional label and a strike-through line
                val badgeScale = pose.badgeScale
                pen.save()
                pen.translate(handX, handY)
                pen.scale(badgeScale, badgeScale)
                pen.strokeLine(0f, 0.02f, 0f, -0.36f, 0.035f, tanColor)
                // When crossed out, the face, ring and label turn gray and a red strike is added.
                val face = if (pose.crossedOut) lightGrayColor else creamColor
                // Black with alpha 50, drawn 0.02 lower than the face as a drop shadow.
                pen.drawCircle(0f, -0.51f, 0.215f, 50.coerceIn(0, 255) shl 24)
                pen.drawCircle(0f, -0.53f, 0.215f, face)
                val crossed = pose.crossedOut
                val gray = mediumGrayColor
                pen.strokeCircle(0f, -0.53f, 0.215f, 0.03f, if (crossed) gray else baseColors[index])
                val label = pose.label
                if (label != null) {
                    // A single character is drawn at size 0.29, and longer labels at 0.24 so they
                    // fit the circle.
                    pen.drawText(label, 0f, -0.53f, if (label.length > 1) 0.24f else 0.29f, if (!pose.crossedOut) darkInkColor else gray)
                }
                if (pose.crossedOut) {
                    // A 45° diagonal through the sign center at (0, −0.53). It reaches 0.1505 (0.7
                    // of the 0.215 radius) out in each direction.
                    pen.strokeLine(-0.1505f, -0.37949997f, 0.1505f, -0.6805f, 0.035f, redColor)
                }
                pen.restore()
            }
        }
        // Restores the alpha that draw set, so the next item or pose is not faded.
        pen.alpha = oldAlpha
    }

    /**
     * Hanging arm pivoting at the shoulder (0.27·side, −0.03). The limb oval extends 0.30 along
     * the rotated +y.
     */
    private fun drawLimb(pen: ShapeRenderer, index: Int, side: Float, lift: Float, bodyRot: Float) {
        pen.save()
        pen.translate(0.27f * side, -0.030f)
        // With lift 0 and side 1 the angle is 26° + bodyRot. side −1 mirrors the 26° part, and
        // bodyRot is added unmirrored.
        pen.rotate((26f - lift.coerceIn(0f, 1f) * 160f) * side + bodyRot)
        pen.drawOval(-0.06f, -0.02f, 0.06f, 0.30f, shadowColors[index])
        pen.strokeOval(-0.06f, -0.02f, 0.06f, 0.30f, 0.020f, darkShadeColors[index])
        pen.restore()
    }

    /**
     * Raised arm on the right shoulder only. Callers mirror it for the left side.
     */
    private fun drawRaisedLimb(pen: ShapeRenderer, index: Int, lift: Float, pose: PoseState) {
        pen.save()
        pen.translate(0.27f, -0.030f)
        // Lift 1 turns the arm to −152°, minus 0.3·armAngle. drawHandItem computes its hand point
        // from the same 26 − 178·lift angle.
        pen.rotate(26f - 178f * lift - pose.armAngle * 0.3f)
        pen.drawOval(-0.06f, -0.02f, 0.06f, 0.30f, shadowColors[index])
        pen.strokeOval(-0.06f, -0.02f, 0.06f, 0.30f, 0.020f, darkShadeColors[index])
        pen.restore()
    }

    /**
     * Fixed ARGB colors shared by every figure, used whatever the base palette is.
     */
    companion object {
        val whiteColor = ColorUtil.argb(255, 250, 253, 255)
        val orangeColor = ColorUtil.argb(255, 255, 160, 40)
        val brownColor = ColorUtil.argb(255, 196, 106, 14)
        val inkColor = ColorUtil.argb(255, 24, 29, 40)
        /**
         * The only translucent color here, with alpha 80, so the cheeks blend over the face.
         */
        val pinkColor = ColorUtil.argb(80, 255, 120, 140)
        val paleColor = ColorUtil.argb(255, 250, 250, 252)
        val slateColor = ColorUtil.argb(255, 52, 56, 66)
        val pureWhiteColor = ColorUtil.argb(255, 255, 255, 255)
        val grayBlueColor = ColorUtil.argb(255, 120, 130, 145)
        val tanColor = ColorUtil.argb(255, 150, 105, 60)
        val creamColor = ColorUtil.argb(255, 255, 252, 240)
        /**
         * Same ARGB values as inkColor. It is used for the sign label.
         */
        val darkInkColor = ColorUtil.argb(255, 24, 29, 40)
        val lightGrayColor = ColorUtil.argb(255, 215, 218, 224)
        val mediumGrayColor = ColorUtil.argb(255, 130, 136, 146)
        val redColor = ColorUtil.argb(255, 220, 50, 50)
    }
}
