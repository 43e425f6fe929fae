// Stand-in for a Play-services binder callback that completes a task source.
package verification

import android.os.Binder

class VerificationCallback(source: Any?, kind: Int) : Binder()
