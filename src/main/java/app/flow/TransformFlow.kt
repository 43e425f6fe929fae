/*
 * One collector class whose secondary constructor picks the mode, so input, output and transform
 * hold different types per mode. Mode 0 drops values until the DropCondition first returns false,
 * then passes everything through. Mode 1 hands each value to emitWithContext along with the
 * context, its contextElements result and an EmitAction that wraps the downstream.
 */
package app.flow

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.flow.FlowCollector
import store.DropCondition
import support.EmitAction
import support.emitWithContext
import threads.contextElements

// Операторы

internal class TransformFlow private constructor(
    private val mode: Int,
    private val input: Any?,
    private val output: Any?,
    private val transform: Any?,
) : FlowCollector<Any?> {

    /**
     * The BooleanRef comes from the caller and records whether dropping has ended.
     */
    constructor(ref: BooleanRef, delegate: FlowCollector<Any?>, predicate: DropCondition) :
        this(0, ref, delegate, predicate)

    constructor(downstream: FlowCollector<Any?>, context: CoroutineContext) :
        this(1, context, contextElements(context), EmitAction(downstream, null, 0))

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val ref = input as BooleanRef
                // With the condition "value < 3" and input 1, 2, 5, 1: the 1 and 2 are dropped, 5
                // sets the flag and is emitted, and the last 1 passes without the condition being
                // checked.
                if (ref.element) {
                    (output as FlowCollector<Any?>).emit(value)
                } else if (!((transform as DropCondition).invoke(value) as Boolean)) {
                    ref.element = true
                    (output as FlowCollector<Any?>).emit(value)
                }
            }
            else -> {
                emitWithContext(input as CoroutineContext, value, output, transform as EmitAction)
            }
        }
    }
}
