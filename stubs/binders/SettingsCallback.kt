// Stand-in for a Play-services binder callback that completes a task source.
package binders

import android.os.Binder

class SettingsCallback(source: Any?) : Binder()
