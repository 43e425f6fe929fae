// Stand-in for the R8-renamed kotlin.coroutines CoroutineContext.Key.
package m2

interface g_2
