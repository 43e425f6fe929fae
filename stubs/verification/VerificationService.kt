// Stand-in for a Play-services AIDL proxy: its interface descriptor and a one-way call.
package verification

import android.os.Parcel

class VerificationService(@JvmField val descriptor: String) {
    fun transactOneway(data: Parcel, code: Int) {
    }
}
