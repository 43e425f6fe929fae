package app.game

/** Power bits of a round and of the solver: power 1 stops short, power 2 jumps a wall. */
const val FLAG_ONE = 1
/**
 * Separate bits, so both powers together are FLAG_ONE or FLAG_TWO = 3.
 */
const val FLAG_TWO = 2
