// Stand-in for the AI gateway's code engine: the files the user has open, the most recent first.
package ai.grazie.code.files.model

interface EditorActivityProvider<P> {
  fun recentPaths(): List<P>
}
