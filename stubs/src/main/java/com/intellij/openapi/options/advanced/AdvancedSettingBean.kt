// Stand-in for the host platform's advanced setting declaration: <advancedSetting id=... defaultValue=.../> in a
// plugin descriptor.
package com.intellij.openapi.options.advanced

import com.intellij.openapi.extensions.ExtensionPointName

class AdvancedSettingBean {
  @JvmField var id: String = ""
  @JvmField var defaultValue: String = ""

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<AdvancedSettingBean>("com.intellij.advancedSetting")

    init {
      EP_NAME.point.beanClass = AdvancedSettingBean::class.java.name
    }
  }
}
