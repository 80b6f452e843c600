package app.sequence

class GeneratorIterator<T : Any>(private val sequence: GeneratorSequence<T>) : Iterator<T> {

    // -2 before the first step, -1 after next() took the value, 0 when the sequence is exhausted, 1 when a value is ready
    private var state: Int = -2
    private var value: T? = null

    fun computeNext() {
        val currentValue = value
        // The first step seeds from initialValue(); each later step passes the previous value to nextValue(). A
        // null result marks the sequence exhausted.
        value = if (state == -2) {
            sequence.initialValue()
        } else {
            sequence.nextValue(currentValue!!)
        }
        state = if (value == null) 0 else 1
    }
    override fun hasNext(): Boolean {
        if (state < 0) {
            computeNext()
        }
        return state == 1
    }
    override fun next(): T {
        // A value is computed only when none is pending. A value already fetched by hasNext() is
        // returned without another step.
        if (state < 0) {
            computeNext()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        val result = value as T
        state = -1
        return result
    }
}
