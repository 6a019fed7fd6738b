// Stand-in for the Node.js plugin's package: a folder with a package.json.
package com.intellij.javascript.nodejs.util

open class NodePackage(val systemIndependentPath: String) {
  open val name: String get() = systemIndependentPath.trimEnd('/').substringAfterLast('/')
}
