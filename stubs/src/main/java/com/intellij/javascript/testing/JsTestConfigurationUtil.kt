// Stand-in for the JavaScript test-runner helpers: one value per child tag (its "value" attribute) of a run configuration's XML, path checks.
package com.intellij.javascript.testing

import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.util.JDOMExternalizerUtil
import org.jdom.Element
import java.io.File

object JsTestConfigurationUtil {
  @JvmStatic
  fun writeValue(element: Element, tagName: String, value: String?) = JDOMExternalizerUtil.writeCustomField(element, tagName, value)

  @JvmStatic
  fun readValue(element: Element, tagName: String): String? = JDOMExternalizerUtil.readCustomField(element, tagName)

  /** A [directory] (or file) path must be given and exist. */
  @JvmStatic
  @Throws(RuntimeConfigurationException::class)
  fun validatePath(directory: Boolean, name: String, path: String?) {
    if (path.isNullOrBlank()) throw RuntimeConfigurationException("Unspecified $name")
    val file = File(path)
    if (if (directory) !file.isDirectory else !file.isFile) throw RuntimeConfigurationException("No such $name: $path")
  }
}
