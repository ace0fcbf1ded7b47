/*
 * Folding step for prepareThreadContext. Each ThreadContextElement installs its value for the
 * state's context, and the element and the old value it returned are stored at the next index, so
 * elements and values stay paired for restoreThreadContext.
 */
package coroutine.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object UpdateState : Function2<ThreadState, CoroutineContext.Element, ThreadState> {
    override operator fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            val oldValue: Any? = element.updateThreadContext(state.context)
            val i: Int = state.index++
            @Suppress("UNCHECKED_CAST")
            state.elements[i] = element as ThreadContextElement<Any?>
            state.values[i] = oldValue
        }

        return state
    }
}
