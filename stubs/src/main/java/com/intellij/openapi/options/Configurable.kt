// Stand-in for the host platform's page of the Settings dialog.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
  fun getDisplayName(): String
  fun createComponent(): JComponent?
  fun disposeUIResources() {}
}
