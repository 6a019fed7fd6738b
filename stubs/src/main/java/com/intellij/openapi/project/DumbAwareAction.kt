// Stand-in for the host platform's action that may run while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

abstract class DumbAwareAction : AnAction, DumbAware {
  @JvmOverloads constructor(text: String? = null) : super(text)
  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
  constructor(text: () -> String, icon: Icon?) : super(text, icon)
}
