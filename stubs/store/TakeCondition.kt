// Stand-in for the kotlinx.coroutines takeWhile predicate (suspend (value) -> Boolean).
package store

interface TakeCondition {
    suspend fun invoke(value: Any?): Any?
}
