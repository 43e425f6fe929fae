// Stand-in for the Play-services api Status (code, message, resolution).
package support

import android.app.PendingIntent

class Status(code: Int, message: String?, resolution: PendingIntent?)
