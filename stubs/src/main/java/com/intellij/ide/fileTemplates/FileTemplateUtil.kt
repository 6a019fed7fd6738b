// Stand-in for the host platform's template merging: each ${NAME} with a property of that name takes its value.
package com.intellij.ide.fileTemplates

import java.util.Properties

object FileTemplateUtil {
  private val VARIABLE = Regex("""\$\{([A-Za-z_][A-Za-z0-9_]*)}""")

  @JvmStatic
  fun mergeTemplate(attributes: Properties, content: String, useSystemLineSeparators: Boolean): String {
    val merged = VARIABLE.replace(content) { attributes.getProperty(it.groupValues[1]) ?: it.value }
    return if (useSystemLineSeparators) merged.replace("\n", System.lineSeparator()) else merged
  }
}
