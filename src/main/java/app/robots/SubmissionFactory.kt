/*
 * Called as a function, this turns one entry into a Submission when kind is 0 and into a Bid
 * otherwise, naming the player by id; a missing or non-numeric required number yields null.
 */
package app.robots

/** Wandelt einen Eintrag (id, Felder) in eine Zug-Abgabe oder ein Gebot um; unvollständige
 *  Einträge ergeben null. */
class SubmissionFactory(val names: LinkedHashMap<String, String>, val kind: Int /* 0 = Abgaben, sonst Gebote */) : (String, Map<String, Any?>) -> Any? {
    /**
     * A missing name becomes "?" and missing moves become empty; only at and first (and n for
     * bids) can make the result null.
     */
    override fun invoke(id: String, m: Map<String, Any?>): Any? = when (kind) {
        0 -> {
            val name = names[id] ?: "?"
            val moves = m["moves"] as? String ?: ""
            val t = (m["at"] as? Number)?.toLong()
            if (t == null) null else {
                val first = (m["first"] as? Number)?.toLong()
                if (first == null) null else Submission(id, name, moves, t, first)
            }
        }
        else -> {
            val name = names[id] ?: "?"
            // The value passes through Long before Int, so a Double 3.7 becomes 3.
            val n = (m["n"] as? Number)?.toLong()?.toInt()
            if (n == null) null else {
                val t = (m["at"] as? Number)?.toLong()
                if (t == null) null else {
                    val first = (m["first"] as? Number)?.toLong()
                    if (first == null) null else Bid(id, name, n, t, first)
                }
            }
        }
    }
}
