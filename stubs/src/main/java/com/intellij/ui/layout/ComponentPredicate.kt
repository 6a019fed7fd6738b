// Stand-in for the host platform's observable condition on a component's state.
package com.intellij.ui.layout

abstract class ComponentPredicate {
  abstract operator fun invoke(): Boolean
  abstract fun addListener(listener: (Boolean) -> Unit)
}
