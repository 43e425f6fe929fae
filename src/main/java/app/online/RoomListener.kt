package app.online

import app.robots.Bid
import app.robots.DemoInfo
import app.robots.LiveDemo
import app.robots.Lookups
import app.robots.Player
import app.robots.PowerMode
import app.robots.RoomSettings
import app.robots.Room
import app.robots.RoomGame
import app.robots.ShowInfo
import app.robots.ShowLive
import app.robots.Submission
import app.robots.SubmissionFactory
import app.robots.TaggedLogger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import dev.zalvivex.ricochet.R
import results.parseLayout

/** Turns each snapshot of rooms/<roomId> into OnlineGameManager.gameState and refreshes the screen. */
class RoomListener : ValueEventListener {
    /**
     * Set after creation; while it is null every snapshot is ignored.
     */
    var roomId: String? = null

    override fun onDataChange(snapshot: DataSnapshot) {
        val id = roomId ?: return
        val manager = OnlineGameManager
        // A listener of a room already left is ignored.
        if (id != manager.roomId) return
        val me = manager.getUid()
        val meta = snapshot.child("meta")
        val players = snapshot.child("players")
        // Without a signed-in user, room meta or this user's own player entry, the room is left
        // with the room-gone error.
        if (me == null || !meta.exists() || !players.child(me).exists()) {
            manager.leaveRoom(manager.formatString(R.string.online_err_room_gone))
            return
        }
        // Kept in the database's key order, so every client sees the same player order.
        val names = LinkedHashMap<String, String>()
        val entries = ArrayList<Player>()
        for (p in players.children) {
            val uid = p.key ?: continue
            // A missing or non-text name shows as "?"; a missing avatar becomes -1 and seen 0.
            // online and again hold only for a stored true.
            val name = p.child("name").getValue() as? String ?: "?"
            names[uid] = name
            entries += Player(uid, name, number(p.child("avatar"))?.toInt() ?: -1, p.child("online").getValue() == true,
                number(p.child("seen")) ?: 0L, p.child("again").getValue() == true, uid == me)
        }
        val s = meta.child("settings")
        // Any missing or mistyped setting discards all four and falls back to the RoomSettings()
        // defaults.
        val clock = runCatching {
            RoomSettings(number(s.child("timer"))!!.toInt(), s.child("mode").getValue() as String,
                Lookups.findMap(s.child("map").getValue() as String), Lookups.findPower(s.child("power").getValue() as String))
        }.getOrElse { RoomSettings() }
        val game = snapshot.child("game")
        // A game node that fails to read is treated as no game at all.
        val state = if (game.exists()) runCatching { readGame(game, clock.power) }.getOrNull() else null
        // Entries the factory can't turn into the expected type are dropped from their round.
        val subs = perRound(snapshot.child("subs")) { uid, v -> SubmissionFactory(names, 0)(uid, fields(v)) as? Submission }
        val bids = perRound(snapshot.child("bids")) { uid, v -> SubmissionFactory(names, 1)(uid, fields(v)) as? Bid }
        val demos = perRound(snapshot.child("demolive")) { _, v ->
            LiveDemo(v.child("moves").getValue() as? String ?: "", v.child("gaveUp").getValue() == true, number(v.child("at")) ?: 0L)
        }
        val pass = perRound(snapshot.child("pass")) { _, v -> number(v.child("at")) }
        val raise = perRound(snapshot.child("raise")) { _, v -> number(v.child("at")) }
        val shows = perRound(snapshot.child("showlive")) { _, v ->
            ShowLive(v.child("moves").getValue() as? String ?: "", v.child("done").getValue() == true, number(v.child("at")) ?: 0L)
        }
        // meta/status becomes Room's mode; a missing host reads as empty, a missing status as
        // lobby.
        manager.gameState = Room(id, meta.child("host").getValue() as? String ?: "", meta.child("status").getValue() as? String ?: "lobby",
            meta.child("silver").getValue() == true, clock, entries, state, subs, bids, demos, pass, raise, shows)
        // Set only after a full snapshot has been applied.
        manager.hostTakeoverEnabled = true
        manager.updateActivityUi()
    }

    /**
     * Only the current room's listener leaves; a cancelled listener of an earlier room does
     * nothing.
     */
    override fun onCancelled(error: DatabaseError) {
        if (roomId == OnlineGameManager.roomId) OnlineGameManager.leaveRoom(OnlineGameManager.formatString(R.string.online_err_room_gone))
    }

    /**
     * Required fields use !! and casts, so a missing one throws; the caller's runCatching turns
     * that into a null game.
     */
    private fun readGame(g: DataSnapshot, power: PowerMode): RoomGame {
        val result = g.child("result")
        val demo = g.child("demo")
        val show = g.child("show")
        return RoomGame(
            number(g.child("no"))!!.toInt(),
            parseLayout(g.child("layout").getValue() as String),
            ints(g.child("robots")).toIntArray(),
            number(g.child("target"))!!.toInt(),
            ArrayList(ints(g.child("deck"))),
            number(g.child("round"))!!.toInt(),
            g.child("phase").getValue() as String,
            g.child("score").children.associate { it.key!! to (number(it)?.toInt() ?: 0) },
            if (!result.exists()) null else TaggedLogger(number(result.child("round"))?.toInt() ?: 0,
                result.child("winner").getValue() as? String ?: "", result.child("moves").getValue() as? String),
            if (!demo.exists()) null else DemoInfo(number(demo.child("idx"))!!.toInt(), demo.child("uid").getValue() as String,
                number(demo.child("bid"))!!.toInt(), number(demo.child("start")) ?: 0L),
            power,
            if (!show.exists()) null else ShowInfo(show.child("uid").getValue() as String, number(show.child("start")) ?: 0L,
                number(show.child("round"))?.toInt() ?: 0)
        )
    }

    /**
     * Realtime Database numbers arrive as Long or Double; both become Long, with Doubles
     * truncated. Any other value gives null.
     */
    private fun number(s: DataSnapshot): Long? = (s.getValue() as? Number)?.toLong()

    /**
     * A comma list such as "3,7,12" becomes [3, 7, 12]; empty parts are skipped, and a non-number
     * throws.
     */
    private fun ints(s: DataSnapshot): List<Int> =
        (s.getValue()?.toString() ?: "").split(",").filter { it.isNotEmpty() }.map { it.toInt() }

    private fun fields(s: DataSnapshot): Map<String, Any?> = s.children.associate { it.key!! to it.getValue() }

    /** rooms/<code>/<node>/<round key>/<uid or slot> read through [read]; entries it drops (null) are left out. */
    private fun <T : Any> perRound(node: DataSnapshot, read: (String, DataSnapshot) -> T?): Map<String, Map<String, T>> =
        node.children.associate { round ->
            round.key!! to round.children.mapNotNull { e -> read(e.key!!, e)?.let { e.key!! to it } }.toMap()
        }
}
