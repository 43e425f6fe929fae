package input

import app.graphics.Dispatcher
import app.robots.Move

/** What the board reports: a robot tapped, and a swipe asking for a move. */
interface BoardListener {
    fun onRobotSelected(index: Int)
    /**
     * This is only a request; whether the move is legal is left to the listener.
     */
    fun onMoveRequested(move: Move)
}

/** The board listener of a screen: kind 3 is the offline MainActivity. */
fun BoardListener(target: Any?, kind: Int): BoardListener = Dispatcher(target, kind)
