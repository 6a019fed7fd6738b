// Stand-in for the unified syntax tree of JVM languages: an element, in the element that holds it.
package org.jetbrains.uast

interface UElement {
  val uastParent: UElement?
}
