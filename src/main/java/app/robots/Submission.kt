package app.robots

/** Die Zug-Abgabe eines Spielers in der laufenden Runde: die Züge, der Zeitpunkt der Abgabe und der
 *  Zeitpunkt der ersten Abgabe. */
data class Submission(@JvmField val uid: String, val name: String, val moves: String, val at: Long, val first: Long)
