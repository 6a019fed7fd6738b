// Stand-in for the AI gateway's code engine: one piece of context, the strategy it came from, its kind, file and text.
package ai.grazie.code.features.common.completion.context.strategy

data class CodeContextItem<P>(val origin: String, val type: CodeContextType, val path: P, val content: String)
