// Stand-in for the AI gateway's code engine: tells which files may give context (text files, not folders).
package ai.grazie.code.files.model

interface FileSelectProvider<P> {
  fun isSelected(path: P): Boolean
}
