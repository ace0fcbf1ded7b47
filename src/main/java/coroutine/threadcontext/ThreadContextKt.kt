/*
 * Sets a coroutine context's thread-local state on the current thread and later undoes it.
 * prepareThreadContext counts the ThreadContextElements with one fold. It returns
 * NO_THREAD_ELEMENTS, the single element's old value, or a ThreadState holding every old value.
 * restoreThreadContext must later receive that same result for the same context.
 */
package coroutine.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import marker.NamedMarker

@JvmField
public val NO_THREAD_ELEMENTS: NamedMarker = NamedMarker("NO_THREAD_ELEMENTS", 3)

public val countElements: Function2<Any?, CoroutineContext.Element, Any?> = CountElements

public val findFirstElement: Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> = FindFirstElement

public val updateState: Function2<ThreadState, CoroutineContext.Element, ThreadState> = UpdateState

public fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState !== NO_THREAD_ELEMENTS) {
        if (oldState is ThreadState) {
            // Restore the elements in reverse order
            for (i in oldState.elements.size - 1 downTo 0) {
                // Undoing the last-installed element first unwinds values that were set on top of
                // one another.
                oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            val element = context.fold(null, findFirstElement) as ThreadContextElement<Any?>

            element.restoreThreadContext(context, oldState)
        }

    }
}

public fun prepareThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    // A caller may pass a count or element kept from an earlier call to skip the counting fold.
    val state: Any = countOrElement ?: context.fold(0, countElements)!!
    return if (state == 0)
        NO_THREAD_ELEMENTS
    else
        (if (state is Int)
            context.fold(ThreadState(context, state), updateState)
        else
            (state as ThreadContextElement<*>).updateThreadContext(context))
}
