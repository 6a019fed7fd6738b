// Stand-in for the AI gateway's code engine: the kinds of context piece.
package ai.grazie.code.features.common.completion.context.strategy

enum class CodeContextType { CHUNK, REPOMAP }
