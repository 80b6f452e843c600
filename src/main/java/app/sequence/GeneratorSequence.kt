package app.sequence

/** A sequence seeded by [getInitialValue] and stepped by [getNextValue] until it gives null. */
class GeneratorSequence<T : Any>(
    private val getInitialValue: () -> T?,
    private val getNextValue: (T) -> T?
) : Sequence<T> {
    fun initialValue(): T? = getInitialValue()
    fun nextValue(value: T): T? = getNextValue(value)
    /**
     * Each iterator starts again from getInitialValue, so the sequence can be walked more than
     * once. A null first value makes it empty.
     */
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
