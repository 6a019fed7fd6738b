// Stand-in for the Node.js plugin's reference to a package: a name to resolve later, or a package itself.
package com.intellij.javascript.nodejs.util

class NodePackageRef private constructor(val referenceName: String?, val constantPackage: NodePackage?) {
  /** The name, or the package's path. */
  val identifier: String get() = referenceName ?: constantPackage!!.systemIndependentPath

  override fun equals(other: Any?): Boolean = other is NodePackageRef && other.identifier == identifier

  override fun hashCode(): Int = identifier.hashCode()

  override fun toString(): String = identifier

  companion object {
    @JvmStatic
    fun create(referenceName: String): NodePackageRef = NodePackageRef(referenceName, null)

    @JvmStatic
    fun create(pkg: NodePackage): NodePackageRef = NodePackageRef(null, pkg)
  }
}
