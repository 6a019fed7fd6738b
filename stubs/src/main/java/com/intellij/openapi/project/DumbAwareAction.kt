// Stand-in for the host platform's action that may run while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

abstract class DumbAwareAction @JvmOverloads constructor(text: String? = null) : AnAction(text), DumbAware {
  constructor(text: String?, description: String?, icon: Icon?) : this(text) {
    templatePresentation.description = description
    templatePresentation.icon = icon
  }

  constructor(text: () -> String, icon: Icon?) : this(text(), null, icon)
}
