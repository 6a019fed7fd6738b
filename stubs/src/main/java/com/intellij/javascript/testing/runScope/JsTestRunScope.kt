// Stand-in for the JavaScript test-runner scope: all tests, a file, or a test path in a file; kept as <scope-kind>,
// <test-file> and <test-names>.
package com.intellij.javascript.testing.runScope

import com.intellij.execution.configurations.RuntimeConfigurationException
import org.jdom.Element

data class JsTestRunScope(val kind: Kind, val testFilePath: String = "", val testNames: List<String> = emptyList()) {
  enum class Kind { ALL, TEST_FILE, SUITE, TEST }

  fun writeExternal(element: Element) {
    element.addContent(Element("scope-kind").setText(kind.name))
    if (kind != Kind.ALL) element.addContent(Element("test-file").setText(testFilePath))
    if (testNames.isNotEmpty()) element.addContent(Element("test-names").apply { testNames.forEach { addContent(Element("test-name").setText(it)) } })
  }

  @Throws(RuntimeConfigurationException::class)
  fun validateForRunConfiguration(allowMissingTestFile: Boolean) {
    if (kind != Kind.ALL && testFilePath.isBlank() && !allowMissingTestFile) throw RuntimeConfigurationException("Unspecified test file")
    if ((kind == Kind.SUITE || kind == Kind.TEST) && testNames.isEmpty()) throw RuntimeConfigurationException("Unspecified test name")
  }

  companion object {
    @JvmField val ALL = JsTestRunScope(Kind.ALL)

    @JvmStatic
    fun readExternal(element: Element): JsTestRunScope {
      val kind = Kind.entries.firstOrNull { it.name == element.getChildText("scope-kind") } ?: Kind.ALL
      return JsTestRunScope(kind, element.getChildText("test-file") ?: "",
                            element.getChild("test-names")?.getChildren("test-name")?.filterIsInstance<Element>()?.map { it.text } ?: emptyList())
    }
  }
}
