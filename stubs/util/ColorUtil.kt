// Stand-in for a helper under a renamed class that lists a room's players by uid.
package util

object ColorUtil {
    // A room's players by uid (app.online: LazyValue kind 1).
    @JvmStatic
    fun derive(entries: List<*>): Map<String, app.robots.Player> = entries.map { it as app.robots.Player }.associateBy { it.uid }
}
