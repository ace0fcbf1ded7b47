/*
 * Stores a coroutine context as a chain of nodes, each holding one element plus a left context
 * with everything added earlier, ending in a plain element. Lookups walk from the newest element
 * leftward, fold walks from the oldest, and removal rebuilds only the nodes in front of the
 * removed element. Equality ignores order: two chains match when they have the same length and
 * each element of one is found under its key in the other.
 */
package coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    /**
     * Loops instead of recursing, so long chains do not deepen the stack; the match nearest the
     * right end wins, and the last left context answers for the end of the chain.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext = super.plus(context)

    /**
     * Recursing into left first makes operation see elements oldest first and this node's element
     * last.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        // Returning this when nothing was removed keeps identity, and a single remaining element
        // is returned unwrapped.
        return if (newLeft === left) this
        else if (newLeft === EmptyCoroutineContext) element
        else CombinedContext(newLeft, element)
    }

    /**
     * Starts at 2 for this node's element and the element ending the chain, then adds one per
     * further node, so three elements give 3.
     */
    private fun size(): Int {
        var cur = this
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other ||
                other is CombinedContext &&
                other.size() == size() &&
                other.containsAll(this)

    private fun containsAll(context: CombinedContext): Boolean {
        var cur: CombinedContext = context
        while (true) {
            if (get(cur.element.key) != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                next as CoroutineContext.Element
                return get(next.key) == next
            }
        }
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String = "[" +
            fold("") { acc, element ->
                if (acc.isEmpty()) element.toString() else "$acc, $element"
            } +
            "]"
}
