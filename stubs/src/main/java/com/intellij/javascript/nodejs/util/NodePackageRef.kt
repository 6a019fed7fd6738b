// Stand-in for the Node.js plugin's reference to a package: a given package, or one to look for by name.
package com.intellij.javascript.nodejs.util

class NodePackageRef private constructor(val constantPackage: NodePackage?, val referenceName: String?) {
  companion object {
    @JvmStatic
    fun create(nodePackage: NodePackage): NodePackageRef = NodePackageRef(nodePackage, null)
  }
}
