// Stand-in for the firebase-common heartbeat clock: the stored-count key and the day stamp format.
package timekeeping

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Clock {
    companion object {
        @JvmField
        val key: prefs.Key = prefs.Key("count")

        @JvmStatic
        fun format(millis: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.format(Date(millis))
        }
    }
}
