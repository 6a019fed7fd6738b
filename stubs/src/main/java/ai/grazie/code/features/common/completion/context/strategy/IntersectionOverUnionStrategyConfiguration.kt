// Stand-in for the AI gateway's code engine: how the intersection-over-union strategy cuts files and reads the caret's lines.
package ai.grazie.code.features.common.completion.context.strategy

data class IntersectionOverUnionStrategyConfiguration(val chunkLines: Int = 20, val windowLines: Int = 20)
