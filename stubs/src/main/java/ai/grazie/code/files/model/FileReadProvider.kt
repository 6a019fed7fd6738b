// Stand-in for the AI gateway's code engine: reads a file's text as it is saved.
package ai.grazie.code.files.model

interface FileReadProvider<P> {
  fun read(path: P): String?
}
