// Stand-in for the AI gateway client's natural languages.
package ai.grazie.nlp.langs

enum class Language(val iso: String) { ENGLISH("en"), GERMAN("de") }
