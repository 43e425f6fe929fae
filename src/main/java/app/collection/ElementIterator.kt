/*
 * Every method switches on the kind code that the chosen constructor sets, and all kinds share the
 * one integer cursor in index. Kinds 1 to 3 move the cursor up from a start value, and kind 0
 * moves it down to 0. The end of a source shows up in different ways. Kind 2 checks hasNext first,
 * kind 3 catches the array bounds error, and kind 1 falls through to a shared throw.
 */
package app.collection

import java.util.NoSuchElementException
import kotlin.math.pow

/**
 * Iterator over one of several sources, chosen by the constructor used.
 */
class ElementIterator<out T> : MutableIterator<T> {

    /**
     * Cursor into source, set once by each constructor and then changed only by next.
     */
    private var index: Int
    /**
     * Fixed per constructor: 0 for Base1_2, 1 for j1.h_2, 2 for AbstractList, 3 for arrays, which
     * every when handles in its else branch.
     */
    private val kind: Int
    private val source: Any

    constructor(list: AbstractList<T>) {
        kind = 2
        source = list
        index = 0
    }

    constructor(array: Array<@UnsafeVariance T>) {
        kind = 3
        source = array
        index = 0
    }

    constructor(path: j1.h_2) {
        kind = 1
        source = path
        // Kind 1 starts at path.b rather than 0, and hasNext stops it before path.c.
        index = path.b
    }
    constructor(sequence: Base1_2) {
        kind = 0
        source = sequence
        // Kind 0 walks backwards. With length 3, index goes 2, 1, 0, which gives three elements.
        index = sequence.length - 1
    }

    private fun reset() {
    }

    override fun hasNext(): Boolean {
        return when (kind)
        {
            2 -> index < (this.source as AbstractList<T>).size
            1 -> {
                val path = source as j1.h_2
                index < path.c
            }
            0 -> index >= 0
            else -> {
                index < (source as Array<T>).size
            }
        }
    }

    override fun next(): T
    {
        when (kind) {
            2 -> {
                // Checking first turns an out-of-range get into NoSuchElementException.
                if (!hasNext()) throw NoSuchElementException()
                return (source as AbstractList<T>).get(index++)
            }
            1 -> {
                val path = source as j1.h_2
                // When hasNext is false this branch returns nothing, and control drops to the
                // final throw.
                if (hasNext()) return path.a[index++] as T
            }
            0 -> {
                // Kind 0 returns a new BooleanChunk on every call, and only hasNext bounds it.
                val idx = index--

                val chunk = BooleanChunk()

                2.0.pow(idx)
                return chunk as T
            }
            else -> {
                try
                {
                    return (this.source as Array<T>)[index++]
                }
                catch (e: ArrayIndexOutOfBoundsException)
                {
                    // Undo the post-increment so a failed read leaves the cursor in place: with
                    // size 2, index 2 becomes 3 and then returns to 2.
                    index--
                    throw NoSuchElementException(e.message)
                }
            }
        }


        // Only kind 1 reaches this, once its range is used up.
        throw NoSuchElementException("No more elements.")
    }

    override fun remove() {
        when (kind) {
            // Kind 0 treats remove as a no-op, while every other kind throws.
            0 -> return
            1 -> throw UnsupportedOperationException("Can't remove component from immutable Path!")
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
