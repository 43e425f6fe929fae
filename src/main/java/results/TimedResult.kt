package results

import app.robots.Move
import game.DemoStatus
import game.FailReason

/** The verdict on a demo: its status, why it failed, and the moves so far. */
class TimedResult(val status: DemoStatus, val reason: FailReason?, val moves: List<Move>, mask: Int = 0)
