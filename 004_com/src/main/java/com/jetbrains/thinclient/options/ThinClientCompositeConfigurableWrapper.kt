/*
 * Joins a backend settings page and local pages into one page. The name and parent come from the
 * backend page, and each action is passed to every part in the order they were added.
 */
package com.jetbrains.thinclient.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** A backend page with the local pages added under it: shown one below the other, applied and reset together. */
class ThinClientCompositeConfigurableWrapper(private val remote: ThinClientRemoteConfigurable, child: Configurable) : HierarchicalConfigurable {
  private val parts = mutableListOf<Configurable>(remote, child)

  override fun getDisplayName(): String = remote.displayName

  override fun getParentId(): String? = remote.parentId

  override fun addChild(configurable: Configurable): HierarchicalConfigurable = apply { parts.add(configurable) }

  override fun createComponent(): JComponent = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    // Parts whose createComponent returns null are left out; the rest are stacked top to bottom.
    parts.mapNotNull { it.createComponent() }.forEach { add(it) }
  }

  override fun isModified(): Boolean = parts.any { it.isModified }

  override fun apply() = parts.forEach { it.apply() }

  override fun reset() = parts.forEach { it.reset() }

  override fun disposeUIResources() = parts.forEach { it.disposeUIResources() }
}
