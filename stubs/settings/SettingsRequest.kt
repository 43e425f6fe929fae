// Stand-in for a Play-services settings request parcelable.
package settings

import android.os.Parcel

class SettingsRequest {
    fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
