// Stand-in for colour helpers (android.graphics.Color, ARGB blending and alpha), under a renamed class.
package color

import android.graphics.Color

object ColorUtil {
    @JvmStatic
    fun argb(a: Int, r: Int, g: Int, b: Int): Int = Color.argb(a, r, g, b)

    // Mixes each channel: t = 0 gives c1, t = 1 gives c2.
    @JvmStatic
    fun blend(c1: Int, c2: Int, t: Float): Int {
        val s = 1f - t
        return Color.argb(
            (Color.alpha(c1) * s + Color.alpha(c2) * t).toInt(),
            (Color.red(c1) * s + Color.red(c2) * t).toInt(),
            (Color.green(c1) * s + Color.green(c2) * t).toInt(),
            (Color.blue(c1) * s + Color.blue(c2) * t).toInt()
        )
    }

    @JvmStatic
    fun withAlpha(c: Int, a: Int): Int = (c and 0x00FFFFFF) or (a shl 24)
}
