package app.switcher.sequence

/**
 * A sequence whose first value comes from [getInitialValue] and each further value from
 * [getNextValue] applied to the previous one; it ends at the first null value.
 */
class GeneratorSequence<T : Any>(val getInitialValue: () -> T?, val getNextValue: (T) -> T) : Sequence<T> {
    /**
     * Each iterator starts over from getInitialValue, so the sequence can be iterated more than
     * once.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var state: Int = -2
        // -2 for initial unknown, -1 for next unknown, 0 for done, 1 for continue
        var nextItem : T? = null

        private fun computeNext() {
            nextItem = when {
                state == -2 -> {
                    getInitialValue()
                }
                else -> {
                    // nextItem is non-null here: state only leaves -2 after a non-null value was
                    // produced.
                    getNextValue(nextItem!!)
                }
            }
            state = if (nextItem == null) {
                0
            } else {
                1
            }
        }

        override fun next(): T {
            // hasNext and next compute lazily, so repeated hasNext calls never skip a value.
            if (state < 0) {
                computeNext()
            }
            if (state == 0) {
                // Once a null was produced the state stays 0 and getNextValue is never called
                // again.
                throw NoSuchElementException()
            } else {
                @Suppress("UNCHECKED_CAST")
                val result: T = nextItem as T
                // Keep nextItem: the following value is computed from it
                state = -1
                return result
            }
        }

        override fun hasNext(): Boolean {
            if (state < 0) {
                computeNext()
            }
            return state == 1
        }
    }
}
