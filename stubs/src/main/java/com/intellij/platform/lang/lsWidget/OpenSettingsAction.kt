// Stand-in for the host platform's action that opens a settings page (made from its class) in the Settings dialog.
package com.intellij.platform.lang.lsWidget

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ShowSettingsUtil
import javax.swing.Icon

open class OpenSettingsAction(private val settingsPageClass: Class<out Configurable>, text: String = "Open Settings", icon: Icon? = null) :
  AnAction(text, null, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    val page = settingsPageClass.constructors.first().let { if (it.parameterCount == 1) it.newInstance(e.project) else it.newInstance() } as Configurable
    ShowSettingsUtil.getInstance().editConfigurable(e.project, page)
  }
}
