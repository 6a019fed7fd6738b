// Stand-in for the Node.js plugin's package: a folder with a package.json.
package com.intellij.javascript.nodejs.util

open class NodePackage(val systemIndependentPath: String) {
  open val name: String get() = systemIndependentPath.trimEnd('/').substringAfterLast('/')

  /** The version its package.json gives; null without one. */
  fun getVersion(): com.intellij.util.text.SemVer? =
    java.io.File(systemIndependentPath, "package.json").takeIf { it.isFile }?.readText()
      ?.let { Regex("\"version\"\\s*:\\s*\"([^\"]+)\"").find(it)?.groupValues?.get(1) }?.let { com.intellij.util.text.SemVer.parseFromText(it) }
}
