// Stand-in for the kotlinx.coroutines dropWhile predicate (suspend (value) -> Boolean).
package store

interface DropCondition {
    suspend fun invoke(value: Any?): Any?
}
