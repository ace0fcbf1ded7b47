package app.switcher.eventloop

import app.switcher.eventloop.f0_2
import app.switcher.eventloop.v_2

import g1.b_2

/**
 * useCount counts unconfined uses in its upper 32 bits and other uses in its lower bits.
 */
abstract class EventLoop : v_2() {
    // Use count; an unconfined use counts 1 shl 32, any other use 1
    var useCount = 0L
    // Set once a use that is not unconfined was registered
    var shared = false
    // Ring buffer of unconfined tasks, created on first use
    var unconfinedQueue: b_2? = null

    fun dispatchUnconfined(task: f0_2<*>) {
        val queue = unconfinedQueue ?: b_2().also { unconfinedQueue = it }
        val elements = queue.d
        val tail = queue.c
        elements[tail] = task
        // Masking with size - 1 wraps correctly only for power-of-two sizes; doubling keeps that.
        queue.c = (elements.size - 1) and (tail + 1)
        val head = queue.b
        if (queue.c == head) {
            // Full: double the buffer and lay the items out again from index 0
            val size = elements.size
            val grown = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(grown, startIndex = head)
            // E.g. size 4, head 2: slots 2..3 go to 0..1 and slots 0..1 go to 2..3, then head 0,
            // tail 4.
            elements.copyInto(grown, destinationOffset = elements.size - head, endIndex = head)
            queue.d = grown
            queue.b = 0
            queue.c = size
        }
    }

    fun processUnconfinedEvent(): Boolean {
        val queue = unconfinedQueue ?: return false
        val head = queue.b
        var next: Any? = null
        if (head != queue.c) {
            val elements = queue.d
            val element = elements[head]
            // The slot is cleared so the buffer holds no reference to a task that has run.
            elements[head] = null
            queue.b = (head + 1) and (elements.size - 1)
            next = element as Any
        }
        // Returns false when no queue was ever created or it is empty.
        val task = next as f0_2<*>? ?: return false
        task.run()
        return true
    }

    open fun shutdown() {}

    // Releases one unconfined use; a shared loop is shut down once no use is left
    fun decrementUseCount() {
        useCount -= delta(true)
        if (useCount > 0) return
        if (shared) shutdown()
    }

    fun incrementUseCount(unconfined: Boolean = false) {
        useCount += delta(unconfined)
        if (!unconfined) shared = true
    }

    /**
     * True while at least one unconfined use (1 shl 32) is counted.
     */
    fun isUnconfinedLoopActive() = useCount >= delta(true)

    fun delta(unconfined: Boolean) = 1L shl (if (unconfined) 32 else 0)
}
