package app.switcher.sequence

/**
 * A sequence whose first value comes from [src] and each further value from [trf] applied to the
 * previous one; it ends at the first null value.
 */
class GeneratorSequence<T : Any>(val src: () -> T?, val trf: (T) -> T) : Sequence<T> {
    /**
     * Each iterator starts over from src, so the sequence can be iterated more than once.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var state: Int = -2
        // -2 for initial unknown, -1 for next unknown, 0 for done, 1 for continue
        var idx : T? = null

        private fun computeNext() {
            idx = when {
                state == -2 -> {
                    src()
                }
                else -> {
                    // idx is non-null here: state only leaves -2 after a non-null value was
                    // produced.
                    trf(idx!!)
                }
            }
            state = if (idx == null) {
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
                // Once a null was produced the state stays 0 and trf is never called again.
                throw NoSuchElementException()
            } else {
                @Suppress("UNCHECKED_CAST")
                val result: T = idx as T
                // Keep idx: the following value is computed from it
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
