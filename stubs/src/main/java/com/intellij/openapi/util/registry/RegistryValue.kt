// Stand-in for the host platform's registry value: read each time it is asked. A value of the form
// "option1|[option2]|option3" names its options, the one in brackets selected.
package com.intellij.openapi.util.registry

class RegistryValue(val key: String) {
  fun asString(): String = Registry.stringValue(key).orEmpty()

  fun asBoolean(): Boolean = asString().toBoolean()

  val selectedOption: String?
    get() = asString().split('|').firstOrNull { it.startsWith("[") && it.endsWith("]") }?.removeSurrounding("[", "]")
}
