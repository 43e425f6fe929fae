// Stand-in for a three-argument function type (kotlin.jvm.functions.Function3).
package functions

fun interface TriFunction {
    fun apply(x: Any?, y: Any?, z: Any?): Any?
}
