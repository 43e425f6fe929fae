/*
 * Player profile data; the constructor rejects any avatar index outside 0 through 9.
 */
package app.robots

/** Profil-Daten eines Spielers. */
data class PlayerProfile(val name: String, val avatar: Int, val pickMode: PickMode, val autoHand: Boolean) {
    init {
        require(avatar in 0..<10) { "Bild: $avatar" }
    }
}
