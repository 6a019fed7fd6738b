// Stand-in for the AI gateway's code engine: a file's text as it stands in an open editor, null when none holds it.
package ai.grazie.code.files.model

interface DocumentProvider<P> {
  fun text(path: P): String?
}
