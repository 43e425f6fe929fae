// Stand-in for a DialogFragment: its dialog and the dismiss callback.
package support

import android.app.Dialog
import android.content.DialogInterface

open class DialogHost {
    @JvmField
    var dialog: Dialog? = null

    open fun onDismiss(dialog: DialogInterface) {
    }
}
