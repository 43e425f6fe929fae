/*
 * Shows the players of an online room as a vertical stack of text rows, one per seat. setSeats
 * drops and rebuilds every row when it is given a list that differs from the last one. Each row's
 * text, colour, weight and opacity come from that seat's flags. A tap on a row passes the seat's
 * uid to the listener given to setOnSeatClick.
 */
package dev.zalvivex.ricochet.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.robots.Seat
import dev.zalvivex.ricochet.R
import mapping.SelectorFunction

/** The players of an online room, one row per seat: avatar, "name: score" and the seat's marks. */
class PlayerBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Indexed by Seat.avatar; an avatar outside 0..9 falls back to the first mark.
     */
    companion object {
        /** The marks shown for avatars 0..9. */
        @JvmField
        val LABELS = arrayOf("●", "■", "▲", "◆", "★", "♥", "♣", "♠", "☀", "☂")
    }

    /**
     * The list last shown. It starts empty, so a first empty list draws nothing and returns early.
     */
    private var seats: List<Seat> = emptyList()
    /**
     * Read when a row is tapped, not when it is built, so a listener set after setSeats still
     * receives clicks.
     */
    private var onSeatClick: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun setOnSeatClick(listener: (String) -> Unit) {
        onSeatClick = listener
    }

    /** Rebuilds the rows only when a seat changed. */
    fun setSeats(list: List<Seat>) {
        // Compares the lists with equals, so passing an equal list again keeps the existing rows
        // and their listeners.
        if (list == seats) return
        seats = list
        removeAllViews()
        for (seat in list) {
            val row = TextView(context)
            row.text = rowText(seat)
            row.textSize = 15f
            row.setTextColor(if (seat.winner) 0xFF1E7D32.toInt() else 0xFF2A2F3A.toInt())
            row.setTypeface(null, if (seat.me) Typeface.BOLD else Typeface.NORMAL)
            // Offline seats are drawn at half opacity; the offline mark in rowText says the same
            // in words.
            row.alpha = if (seat.online) 1f else 0.5f
            row.setPadding(0, 2, 0, 2)
            // Captures this seat's uid, so each row reports its own seat even after later
            // rebuilds.
            row.setOnClickListener { onSeatClick?.invoke(seat.uid) }
            addView(row)
        }
    }

    private fun rowText(seat: Seat): String {
        val marks = ArrayList<String>()
        if (seat.host) marks.add(context.getString(R.string.online_seat_host))
        if (!seat.online) marks.add(context.getString(R.string.online_seat_offline))
        if (seat.bid > 0) marks.add(context.getString(R.string.online_seat_bid, seat.bid))
        if (seat.hand) marks.add(context.getString(R.string.online_seat_hand))
        if (seat.done) marks.add(context.getString(R.string.online_seat_done))
        if (seat.winner) marks.add(context.getString(R.string.online_seat_winner))
        val avatar = LABELS.getOrNull(seat.avatar) ?: LABELS[0]
        val label = SelectorFunction(15).invoke(seat) as String
        // The marks are added in a fixed order (host, offline, bid, hand, done, winner), so a
        // hosting seat that is done reads as "<mark> <label>  (<host>, <done>)".
        return if (marks.isEmpty()) "$avatar $label" else "$avatar $label  (${marks.joinToString(", ")})"
    }
}
