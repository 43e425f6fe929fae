package app.robots

import android.os.Bundle
import dev.zalvivex.ricochet.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rules.OfflineRules
import kotlin.random.Random

/**
 * Runs under Robolectric so a real MainActivity can be created without a device.
 */
@RunWith(RobolectricTestRunner::class)
class SaveRestoreTest {

    /** Starts MainActivity as after a rotation, with [save] as its instance state. */
    private fun restore(save: String): GameState {
        // The activity takes its game from the "game" string of the saved instance state.
        val state = Bundle().apply { putString("game", save) }
        return Robolectric.buildActivity(MainActivity::class.java).create(state).get().game
    }

    /** A game after one stop-short move and one plain move. */
    private fun playedGame(): GameState {
        val game = OfflineRules.create(Random(8), true, BoardMap.LARGE, PowerMode.ALL)
        // Pairs each robot with each of the four directions and takes the first pair that can
        // slide at least two cells, so stopping short still moves the robot.
        val (robot, dir) = game.robots.indices.flatMap { r -> (0..3).map { r to it } }
            .first { (r, d) -> game.board.distance(game.robots, r, d) >= 2 }
        // Applied with power 1. The !! fails here if the move is refused.
        game.applyMove(Move(robot, dir, 1, 1))!!
        // The next robot index, wrapping round to 0 after the last.
        val other = (robot + 1) % game.robots.size
        (0..3).first { game.applyMove(Move(other, it, 0, 0)) != null }
        return game
    }

    @Test
    fun aGameWithMovesAndAUsedPowerSurvivesSaveAndLoad() {
        val saved = playedGame().toSaveString()
        val restored = restore(saved)
        // A round trip must give back exactly the same save string.
        assertEquals(saved, restored.toSaveString())
        assertEquals(2, restored.history.size)
        // Power 1 was spent in this round, and power 2 is still available.
        assertFalse(restored.canUsePower(1))
        assertTrue(restored.canUsePower(2))
    }

    @Test
    fun aSaveThatDoesNotReplayIsRefused() {
        // Without its power the first move slides on, so the history no longer ends at the robots.
        val saved = playedGame().toSaveString().replace(Regex("hist=(\\d+:\\d+:\\d+):1"), "hist=$1")
        val restored = restore(saved)
        // A refused save leaves a fresh game, with no history and round 1.
        assertTrue(restored.history.isEmpty())
        assertEquals(1, restored.round)
    }
}
