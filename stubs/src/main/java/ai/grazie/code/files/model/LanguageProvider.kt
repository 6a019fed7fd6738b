// Stand-in for the AI gateway's code engine: tells the language of a file.
package ai.grazie.code.files.model

interface LanguageProvider<P> {
  fun language(path: P): String?
}
