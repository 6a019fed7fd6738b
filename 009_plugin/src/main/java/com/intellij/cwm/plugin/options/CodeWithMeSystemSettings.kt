package com.intellij.cwm.plugin.options

import com.intellij.openapi.components.Service
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** Whether shared sessions are enabled on this machine. */
@Service
class CodeWithMeSystemSettings {
  /**
   * Enabled by default. Watchers see changes through the property.
   */
  val isCodeWithMeEnabled: IProperty<Boolean> = Property(true)
}
