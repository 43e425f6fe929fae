/*
 * Immutable record of one bid; count is an alias of n.
 */
package app.robots

data class Bid(
    @JvmField
    val uid: String,
    val name: String,
    val n: Int,
    val at: Long,
    val first: Long
)
{
    val count get() = n
}
