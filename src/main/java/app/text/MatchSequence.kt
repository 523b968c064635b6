package app.text

/**
 * kotlin.text's delimited-ranges sequence: the ranges of input between the matches nextSearch finds
 * (a match is its start index and length), at most limit of them when limit is above 0.
 */
internal class MatchSequence(
    val input: CharSequence,
    val limit: Int,
    val nextSearch: (CharSequence, Int) -> Pair<Int, Int>?,
) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = RegexRangeIterator(this)
}
