package requests

import app.robots.Blueprint
import app.robots.Submission

/** The judged submissions of a round: the best valid one, all valid ones, the rest, and the robots after the best. */
class SearchResult(val best: Blueprint?, valid: List<Blueprint>, rejected: List<Submission>, robots: IntArray)
