// Stand-in for the Play-services parcel helper writing a parcelable.
package verification

import android.os.Parcel

object ParcelCodec {
    @JvmStatic
    fun writeParcelable(dest: Parcel, value: Any?) {
    }
}
