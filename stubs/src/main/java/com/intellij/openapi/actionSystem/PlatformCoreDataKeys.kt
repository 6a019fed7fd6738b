// Stand-in for the host platform's core data keys.
package com.intellij.openapi.actionSystem

object PlatformCoreDataKeys {
  @JvmField val SELECTED_ITEMS: DataKey<Array<Any>> = DataKey.create("selectedItems")
  @JvmField val CONTEXT_COMPONENT: DataKey<java.awt.Component> = DataKey.create("contextComponent")
}
