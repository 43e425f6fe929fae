package app.tasks

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Hands a task's result to [action], a one-argument function (a Kotlin lambda class or SelectorFunction);
 * [kind] only tells the call sites apart.
 */
class CallbackSuccessListener<T>(private val action: Any, kind: Int) : OnSuccessListener<T> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: T) {
        (action as (Any?) -> Any?)(result)
    }
}
