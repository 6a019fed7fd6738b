// Stand-in for the AI gateway's code engine: how the full-line retrieval strategy cuts files and reads the caret's lines.
package ai.grazie.code.features.common.completion.context.strategy

data class FullLineRagStrategyConfiguration(val chunkLines: Int, val windowLines: Int) {
  companion object {
    fun custom(chunkLines: Int = 16, windowLines: Int = 16) = FullLineRagStrategyConfiguration(chunkLines, windowLines)
  }
}
