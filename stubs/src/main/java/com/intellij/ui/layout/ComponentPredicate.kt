// Stand-in for the host platform's observable condition on a component's state.
package com.intellij.ui.layout

abstract class ComponentPredicate {
  abstract operator fun invoke(): Boolean
  abstract fun addListener(listener: (Boolean) -> Unit)

  companion object {
    val FALSE: ComponentPredicate = object : ComponentPredicate() {
      override fun invoke(): Boolean = false
      override fun addListener(listener: (Boolean) -> Unit) {}
    }
  }
}

/** Holds while both hold. */
infix fun ComponentPredicate.and(other: ComponentPredicate): ComponentPredicate = combined(this, other) { it[0] && it[1] }

/** Holds while this does not. */
operator fun ComponentPredicate.not(): ComponentPredicate = combined(this) { !it[0] }

private fun combined(vararg parts: ComponentPredicate, value: (List<Boolean>) -> Boolean): ComponentPredicate = object : ComponentPredicate() {
  override fun invoke(): Boolean = value(parts.map { it() })
  override fun addListener(listener: (Boolean) -> Unit) = parts.forEach { part -> part.addListener { listener(invoke()) } }
}
