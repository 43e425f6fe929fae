// Stand-in for the R8-renamed kotlin.coroutines CoroutineContext.Element.
package m2

interface f_2
