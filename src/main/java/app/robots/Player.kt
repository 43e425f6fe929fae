package app.robots

/** One entry of rooms/<code>/players; [me] is the signed-in user, [active] takes part in the search (online). */
data class Player(
    val uid: String,
    val name: String,
    val avatar: Int,
    val online: Boolean,
    val lastSeen: Long,
    val again: Boolean,
    val me: Boolean,
) {
    /**
     * Activity is just the online flag; lastSeen and again have no effect on it.
     */
    val active get() = online
}
