/*
 * Folding step that counts ThreadContextElements. Starting from 0, one element yields the element
 * itself, two yield 2 and three yield 3, so the result tells none, one or many apart.
 */
package coroutine.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

public object CountElements : Function2<Any?, CoroutineContext.Element, Any?> {
    override operator fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? {
        if (element is ThreadContextElement<*>) {
            val count: Int = (countOrElement as? Int) ?: 1
            return if (count == 0) element else count + 1
        }

        return countOrElement
    }
}
