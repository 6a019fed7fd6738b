// Stand-in for the unified syntax tree's class declaration: the class of a name.
package org.jetbrains.uast

class UClass(val name: String) : UElement {
  override val uastParent: UElement? get() = null
}
