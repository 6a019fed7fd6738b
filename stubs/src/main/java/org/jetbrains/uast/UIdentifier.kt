// Stand-in for the unified syntax tree's identifier: a name and the element it names.
package org.jetbrains.uast

class UIdentifier(val name: String, override val uastParent: UElement?) : UElement
