// Stand-in for a Play-services binder callback that completes a task source.
package verification

import android.os.Binder

class VerificationCallback(@JvmField val source: Any?, @JvmField val kind: Int) : Binder()
