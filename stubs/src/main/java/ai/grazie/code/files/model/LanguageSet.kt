// Stand-in for the AI gateway's code engine: a set of languages, each named by its files' extension.
package ai.grazie.code.files.model

class LanguageSet(vararg languages: String) {
  private val languages = languages.map { it.lowercase() }.toSet()

  operator fun contains(language: String?): Boolean = language?.lowercase() in languages
}
