// Stand-in for the host platform's core data keys.
package com.intellij.openapi.actionSystem

/**
 * Only these four keys exist; nothing is inherited from CommonDataKeys as in the platform.
 */
object PlatformCoreDataKeys {
  @JvmField val SELECTED_ITEM: DataKey<Any> = DataKey.create("selectedItem")
  @JvmField val CONTEXT_COMPONENT: DataKey<java.awt.Component> = DataKey.create("contextComponent")
  @JvmField val SELECTED_ITEMS: DataKey<Array<out Any>> = DataKey.create("selectedItems")
  @JvmField val MODULE: DataKey<com.intellij.openapi.module.Module> = DataKey.create("module")
}
