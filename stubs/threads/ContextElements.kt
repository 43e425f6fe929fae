// Stand-in for kotlinx.coroutines threadContextElements (count of context elements).
package threads

import kotlin.coroutines.CoroutineContext

/**
 * Counts every element; the library counts only thread context elements.
 */
fun contextElements(context: CoroutineContext): Any? = context.fold(0) { count, _ -> count + 1 }
