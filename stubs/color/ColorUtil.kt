// Stand-in for colour helpers (android.graphics.Color, ARGB blending and alpha), under a renamed class.
package color

object ColorUtil {
    @JvmStatic
    fun argb(a: Int, r: Int, g: Int, b: Int): Int = util.ColorUtil.argb(a, r, g, b)

    @JvmStatic
    fun blend(c1: Int, c2: Int, t: Float): Int = util.ColorUtil.blend(c1, c2, t)

    @JvmStatic
    fun withAlpha(c: Int, a: Int): Int = util.ColorUtil.withAlpha(c, a)
}
