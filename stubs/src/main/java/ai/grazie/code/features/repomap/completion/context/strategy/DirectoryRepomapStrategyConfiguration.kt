// Stand-in for the AI gateway's code engine: how many lines of each file the repository map keeps.
package ai.grazie.code.features.repomap.completion.context.strategy

data class DirectoryRepomapStrategyConfiguration(val maxLinesPerFile: Int = 20)
