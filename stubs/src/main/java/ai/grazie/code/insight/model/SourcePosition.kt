// Stand-in for the AI gateway's code engine: an offset in a file.
package ai.grazie.code.insight.model

data class SourcePosition<P>(val path: P, val offset: Int)
