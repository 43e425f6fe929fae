// Stand-in for the Play-services api Status (code, message, resolution).
package support

import android.app.PendingIntent

class Status(@JvmField val code: Int, @JvmField val message: String?, @JvmField val resolution: PendingIntent?)
