// Stand-in for kotlinx.coroutines CoroutineDispatcher (a coroutine context element).
package mapping

open class Command : m2.f_2
