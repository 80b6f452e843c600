package app.sequence

/** A sequence seeded by [getInitialValue] and stepped by [getNextValue] until it gives null. */
class GeneratorSequence<T : Any>(
    private val getInitialValue: () -> T?,
    private val getNextValue: (T) -> T?
) : Sequence<T> {
    fun c_3(): T? = getInitialValue()
    fun b(value: T): T? = getNextValue(value)
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
