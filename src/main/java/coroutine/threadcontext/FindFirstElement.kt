/*
 * Folding step that keeps the first ThreadContextElement met in a context and ignores every later
 * one, giving null when the context holds none.
 */
package coroutine.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object FindFirstElement : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {
    override operator fun invoke(firstFound: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? =
        if ((firstFound == null) && (element is ThreadContextElement<*>)) element else firstFound
}
