// Stand-in for the host platform's unique names: the name itself, else the name with the first free number.
package com.intellij.util.text

object UniqueNameGenerator {
  @JvmStatic
  fun generateUniqueName(defaultName: String, validator: (String?) -> Boolean): String? =
    generateSequence(1) { it + 1 }.map { if (it == 1) defaultName else "$defaultName ($it)" }.first(validator)
}
