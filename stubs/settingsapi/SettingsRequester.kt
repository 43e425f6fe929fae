// Stand-in for a Play-services AIDL proxy: its interface descriptor and remote binder.
package settingsapi

import android.os.IBinder

class SettingsRequester(@JvmField val remote: IBinder, @JvmField val descriptor: String)
