package callbacks

import android.content.DialogInterface
import dev.zalvivex.ricochet.MainActivity

/** Dialog button: kind 0 deals a new game on [target] (a MainActivity), kind 1 runs [target] as an action. */
class NewGameClickListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> (target as MainActivity).newGame()
            else -> (target as () -> Unit)()
        }
    }
}
