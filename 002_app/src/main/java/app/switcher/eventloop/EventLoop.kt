package app.switcher.eventloop

import app.switcher.eventloop.f0_2
import app.switcher.eventloop.v_2

import g1.b_2

/**
 * e counts unconfined uses in its upper 32 bits and other uses in its lower bits.
 */
abstract class EventLoop : v_2() {
    // Use count; an unconfined use counts 1 shl 32, any other use 1
    var e = 0L
    // Set once a use that is not unconfined was registered
    var f = false
    // Ring buffer of unconfined tasks, created on first use
    var g: b_2? = null

    fun x(task: f0_2<*>) {
        val q = g ?: b_2().also { g = it }
        val elements = q.d
        val tail = q.c
        elements[tail] = task
        // Masking with size - 1 wraps correctly only for power-of-two sizes; doubling keeps that.
        q.c = (elements.size - 1) and (tail + 1)
        val head = q.b
        if (q.c == head) {
            // Full: double the buffer and lay the items out again from index 0
            val size = elements.size
            val grown = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(grown, startIndex = head)
            // E.g. size 4, head 2: slots 2..3 go to 0..1 and slots 0..1 go to 2..3, then head 0,
            // tail 4.
            elements.copyInto(grown, destinationOffset = elements.size - head, endIndex = head)
            q.d = grown
            q.b = 0
            q.c = size
        }
    }

    fun A(): Boolean {
        val q = g ?: return false
        val head = q.b
        var next: Any? = null
        if (head != q.c) {
            val elements = q.d
            val element = elements[head]
            // The slot is cleared so the buffer holds no reference to a task that has run.
            elements[head] = null
            q.b = (head + 1) and (elements.size - 1)
            next = element as Any
        }
        // Returns false when no queue was ever created or it is empty.
        val task = next as f0_2<*>? ?: return false
        task.run()
        return true
    }

    open fun B() {}

    // Releases one unconfined use; a shared loop is shut down once no use is left
    fun decrementUseCount() {
        e -= w(true)
        if (e > 0) return
        if (f) B()
    }

    fun incrementUseCount(unconfined: Boolean = false) {
        e += w(unconfined)
        if (!unconfined) f = true
    }

    /**
     * True while at least one unconfined use (1 shl 32) is counted.
     */
    fun z() = e >= w(true)

    fun w(unconfined: Boolean) = 1L shl (if (unconfined) 32 else 0)
}
