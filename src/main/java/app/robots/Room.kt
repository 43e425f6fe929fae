/*
 * Room is an immutable snapshot of one game room, and every phase-dependent view is derived from
 * it on demand. The per-round maps (submissions, bids, demos, passes, raises, shows) are keyed
 * first by the current state's key() and then by player uid, or by the slot number as a string for
 * demos. Each lookup therefore sees only the running round, and returns null or empty while state
 * is null. The search-phase methods measure their deadline from the earliest first timestamp plus
 * the timer, and the demo and reveal methods check the phase string before reading anything.
 */
package app.robots

import notation.parseMoves
import requests.SearchResult
import results.TimedResult
import solver.applyMove
import solver.replay

class Room(
    val id: String,
    val host: String,
    val mode: String,
    val silver: Boolean,
    val clock: RoomSettings,
    @JvmField
    val entries: List<Player>,
    val state: RoomGame?,
    val submissions: Map<String, Map<String, Submission>>,
    val bids: Map<String, Map<String, Bid>>,
    val demos: Map<String, Map<String, LiveDemo>>,
    val passes: Map<String, Map<String, Long>>,
    val raises: Map<String, Map<String, Long>>,
    val shows: Map<String, Map<String, ShowLive>>,
) {

    // Anzahl der Ergebnisse je Spieler über alle Runden
    private val scores: Map<String, Int> by lazy {
        // The points of this game (game/score, one added per win), so a player scores one point per round
        // won.
        state?.scores ?: emptyMap()
    }

    // Suchphase ist vorbei, sobald alle aktiven Spieler fertig sind
    fun searchFinished(): Boolean {
        // The local copy lets the compiler smart-cast the nullable state property.
        val current = state
        if (current != null && current.phase == "search") {
            val active = activePlayers()
            // With no active players the search never counts as finished, because all() on an
            // empty list would otherwise return true.
            if (active.isNotEmpty()) {
                return active.all { isDone(it.uid) }
            }
        }
        return false
    }

    // Prüft die laufende Vorführung; null außerhalb der Demo-Phase
    fun checkDemo(now: Long): TimedResult? {
        val current = state ?: return null
        val demo = demo() ?: return null
        val board = current.board()
        val start = current.robots
        val target = current.target()
        val maxMoves = demo.maxMoves
        val live = liveDemo(demo.slot)
        val startedAt = demo.startedAt
        val rules = current.rules()
        val text = live?.moves
        // A null or empty move text becomes an empty list, so the demo stays running. Only text
        // that parseMoves rejects yields null.
        val moves: List<Move>? = if (!text.isNullOrEmpty()) parseMoves(text) else emptyList()
        if (moves == null) {
            return TimedResult(DemoStatus.FAILED, DemoFailure.INVALID, emptyList<Move>(), 2)
        }
        // Moves are applied to a copy, so current.robots keeps the starting position even if
        // applyMove writes into the array it is given.
        val robots = start.copyOf()
        var progress = 0
        for ((index, move) in moves.withIndex()) {
            progress = applyMove(board, robots, move, rules, progress)
            if (progress < 0) {
                return TimedResult(DemoStatus.FAILED, DemoFailure.INVALID, emptyList<Move>(), 2)
            }
            val robot = move.robot
            // Ziel erreicht: nur gültig, wenn es der letzte Zug war
            if (robots[robot] == target.cell && target.accepts(robot)) {
                // Reaching the target before the last move makes the whole demo invalid. Trailing
                // moves are not ignored.
                if (index != moves.lastIndex) {
                    return TimedResult(DemoStatus.FAILED, DemoFailure.INVALID, emptyList<Move>(), 2)
                }
                // With maxMoves 5, a demo that reaches the target on move 5 succeeds, while one
                // that needs 6 moves fails with TOO_MANY.
                if (moves.size <= maxMoves) {
                    return TimedResult(DemoStatus.SUCCESS, null, moves, 2)
                }
                return TimedResult(DemoStatus.FAILED, DemoFailure.TOO_MANY, moves, 2)
            }
        }
        // The target was not reached. The checks run in this order: too many moves, then giving
        // up, then the timeout.
        if (moves.size > maxMoves) {
            return TimedResult(DemoStatus.FAILED, DemoFailure.TOO_MANY, moves, 2)
        }
        if (live != null && live.gaveUp) {
            return TimedResult(DemoStatus.FAILED, DemoFailure.GAVE_UP, moves, 2)
        }
        // A demo gets 60000 ms, one minute, from startedAt before it times out.
        if (now > startedAt + 60000L) {
            return TimedResult(DemoStatus.FAILED, DemoFailure.TIMEOUT, moves, 2)
        }
        return TimedResult(DemoStatus.RUNNING, null, moves, 2)
    }

    fun score(uid: String): Int = scores[uid] ?: 0

    fun bidOf(uid: String): Bid? {
        val current = state ?: return null
        return bids[current.key()]?.get(uid)
    }

    // Spieler, die in der Aufdeckphase weder vorführen noch aufgedeckt werden
    fun canRaise(uid: String?): Boolean {
        // Raising is possible only in play mode, during the reveal phase, for a player still in
        // the room. That player must be neither the leader nor the player currently being
        // revealed, and a missing leader blocks all raises.
        val current = state ?: return false
        if (uid != null && player(uid) != null && mode == "play") {
            if (current.phase != "reveal") return false
            val leader = leaderUid() ?: return false
            if (leader != uid && reveal()?.uid != uid) return true
        }
        return false
    }

    // Gebote bis zur Frist mit 1..30 Zügen, bestes zuerst
    fun validBids(): List<Bid> {
        val all = currentBids()
        val timer = clock.timerMillis
        // The cutoff is the earliest first time plus the timer: with first 1000 and timer 60000, a
        // bid made at 61500 is dropped. No bids gives an empty list.
        val cutoff = all.minOfOrNull { it.first }?.plus(timer) ?: return emptyList()
        // Ties on move count go to the earlier bid, then to the smaller uid, so the order is
        // stable.
        return all.filter { it.at <= cutoff && it.n in 1..30 }
            .sortedWith(compareBy({ it.n }, { it.at }, { it.uid }))
    }

    fun activePlayers(): ArrayList<Player> = entries.filterTo(ArrayList()) { it.active }

    fun currentBids(): List<Bid> {
        val current = state
        if (current != null) {
            // The values come sorted by entry time at. A missing round map falls back to the empty
            // list below.
            val list = bids[current.key()]?.values?.sortedBy { it.at }
            if (list != null) return list
        }
        return emptyList()
    }

    fun currentSubmissions(): List<Submission> {
        val current = state
        if (current != null) {
            val list = submissions[current.key()]?.values?.sortedBy { it.at }
            if (list != null) return list
        }
        return emptyList()
    }

    // Frist: erster Eintrag der Runde plus Timer
    fun deadline(): Long? {
        // In bidding rooms the deadline comes from bids, otherwise from submissions. It is null
        // until the round has its first entry.
        if (clock.bidding) {
            val all = currentBids()
            return all.minOfOrNull { it.first }?.plus(clock.timerMillis)
        }
        val all = currentSubmissions()
        return all.minOfOrNull { it.first }?.plus(clock.timerMillis)
    }

    fun demo(): DemoState? = state?.takeIf { it.phase == "demo" }?.demo

    fun leaderUid(): String? = state?.leader()?.uid

    fun reveal(): Reveal? {
        val current = state ?: return null
        if (current.phase != "reveal") return null
        val r = current.reveal
        // A stored reveal counts only for the current round and only while its player is still in
        // the room.
        if (r != null && r.round == current.round && player(r.uid) != null) return r
        return null
    }

    // Fertig, wenn der Timer des Spielers nicht vor seinem letzten Eintrag liegt
    fun isDone(uid: String): Boolean {
        // A player is done once their pass time is not earlier than their last entry, or when they
        // have no entry at all. For example, a pass at 5000 followed by a bid at 6000 counts as
        // not done again.
        val current = state
        val timer = if (current != null) passes[current.key()]?.get(uid) else null
        if (timer != null) {
            val last = if (clock.bidding) bidOf(uid)?.at else submissionOf(uid)?.at
            if (last == null || timer >= last) return true
        }
        return false
    }

    fun hasRaised(uid: String): Boolean = raisedAt(uid) != null && canRaise(uid)

    fun liveDemo(slot: Int): LiveDemo? {
        val current = state ?: return null
        // Demo attempts are stored under the slot number converted to a string.
        return demos[current.key()]?.get(slot.toString())
    }

    // Erster Index ab [from], dessen Bieter noch im Raum ist
    fun nextBidIndex(from: Int, list: List<Bid>): Int? =
        (from until list.size).firstOrNull { player(list[it].uid) != null }

    fun player(uid: String): Player? = entries.firstOrNull { it.uid == uid }

    fun raisedAt(uid: String?): Long? {
        val current = state ?: return null
        if (current.phase == "reveal" && uid != null) {
            return raises[current.key()]?.get(uid)
        }
        return null
    }

    /**
     * Only players whose raise is still allowed by canRaise are listed, earliest raise first.
     */
    fun raisedHands(): List<String> =
        entries.map { it.uid }.filter { hasRaised(it) }.sortedBy { raisedAt(it) }

    fun currentShow(): ShowLive? {
        val r = reveal() ?: return null
        val current = state ?: return null
        val show = shows[current.key()]?.get(r.uid)
        // A show is returned only if its revision has caught up with the reveal's revision, so
        // older shows are ignored.
        if (show != null && show.revision >= r.revision) return show
        return null
    }

    fun submissionOf(uid: String): Submission? {
        val current = state ?: return null
        return submissions[current.key()]?.get(uid)
    }

    // Teilt die Einsendungen in gültige (bis zur Frist, Ziel erreicht) und übrige
    fun evaluate(): SearchResult? {
        val current = state ?: return null
        val board = current.board()
        val start = current.robots
        val target = current.target()
        val all = currentSubmissions()
        val timer = clock.timerMillis
        val rules = current.rules()
        // Without any submissions the cutoff is null, and then every entry counts as in time.
        val cutoff = all.minOfOrNull { it.first }?.plus(timer)
        val valid = ArrayList<Candidate>()
        val rejected = ArrayList<Submission>()
        for (submission in all) {
            val moves = parseMoves(submission.moves)
            val inTime = !(cutoff != null && submission.at > cutoff)
            // A submission is valid when it parses, was made by the cutoff, and replay returns a
            // non-null result for it. Everything else is rejected.
            if (moves != null && inTime && replay(board, start, target, moves, rules) != null) {
                valid.add(Candidate(submission, moves))
                continue
            }
            rejected.add(submission)
        }
        // The fewest moves wins, then the earlier at, then the earlier first.
        valid.sortWith(compareBy({ it.moves.size }, { it.submission.at }, { it.submission.first }))
        val best = valid.firstOrNull()
        // The best candidate is replayed again to get its final robot positions. Without one, a
        // copy of the start position is used.
        val robots = best?.let { replay(board, start, target, it.moves, rules) } ?: start.copyOf()
        return SearchResult(best, valid, rejected.sortedBy { it.at }, robots)
    }

    // Names the online manager and the screen use for the members above.
    val status get() = mode
    /**
     * These aliases only forward. Each call recomputes its result, so searchResult, for example,
     * replays every submission again.
     */
    val settings get() = clock
    val players get() = entries
    val game get() = state
    fun allSettled() = searchFinished()
    fun searchEndsAt() = deadline()
    fun bids() = validBids()
    fun demoVerdict(now: Long) = checkDemo(now)
    fun attempt(slot: Int) = liveDemo(slot)
    fun searchResult() = evaluate()
    fun liveShow() = currentShow()
    fun getReveal() = reveal()
    fun getScore(uid: String) = score(uid)
}
