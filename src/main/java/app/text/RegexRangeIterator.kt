/*
 * Splits input into the ranges lying between successive matches, computing each range lazily the
 * first time hasNext or next asks for it.
 */
package app.text

// 描述：依次产出输入中各次命中之间的分段范围。
internal class RegexRangeIterator(
    private val sequence: MatchSequence,
) : Iterator<IntRange> {

    /**
     * -1 means not yet computed, 0 exhausted, 1 a range waiting in nextMatch.
     */
    private var nextState: Int = -1
    private var nextMatch: IntRange? = null
    private var rangeStart: Int = 0.coerceIn(0, sequence.input.length)
    private var nextIndex: Int = rangeStart
    private var matchCount: Int = 0

    // 描述：计算下一段范围；达到上限或再无命中时，剩余部分作为最后一段。
    private fun calculateNext() {
        if (nextIndex < 0) {
            nextState = 0
            nextMatch = null
            return
        }
        // matchCount only advances when limit is positive; with limit 2 the second call returns
        // the remainder, so at most limit ranges come out.
        if (sequence.limit > 0 && ++matchCount >= sequence.limit || nextIndex > sequence.input.length) {
            nextMatch = rangeStart..sequence.input.lastIndex
            nextIndex = -1
        } else {
            val match = sequence.nextSearch(sequence.input, nextIndex)
            if (match == null) {
                // Example: "a,b" split on a comma gives 0 until 1, then this final 2..2; input
                // "a," ends with the empty 2..1.
                nextMatch = rangeStart..sequence.input.lastIndex
                nextIndex = -1
            } else {
                val (index, length) = match
                nextMatch = rangeStart until index
                rangeStart = index + length
                // 空命中时前进一位，避免原地重复匹配。
                nextIndex = rangeStart + if (length == 0) 1 else 0
            }
        }
        nextState = 1
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) calculateNext()
        return nextState == 1
    }

    override fun next(): IntRange {
        if (nextState == -1) calculateNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextMatch as IntRange
        nextMatch = null
        nextState = -1
        return result
    }
}
