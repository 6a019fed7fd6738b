package com.intellij.ml.inline.completion.impl.inline

import com.intellij.ml.inline.completion.features.correctness.HighlightedRange
import com.intellij.openapi.util.TextRange

/** Makes highlighted ranges disjoint and sorted: where two overlap, the earlier one keeps the overlap. */
internal object HighlightRangesNormalizer {
  fun normalize(ranges: List<HighlightedRange>): List<HighlightedRange> {
    val result = mutableListOf<HighlightedRange>()
    for (range in ranges.sortedBy { it.absoluteLocation.startOffset }) {
      // Results are disjoint, so the last end is the furthest one. [0,5) and [3,8) give [0,5) and
      // [5,8); a range lying wholly inside an earlier one is dropped.
      val start = maxOf(range.absoluteLocation.startOffset, result.lastOrNull()?.absoluteLocation?.endOffset ?: 0)
      if (start < range.absoluteLocation.endOffset) result += range.copy(absoluteLocation = TextRange(start, range.absoluteLocation.endOffset))
    }
    return result
  }
}
