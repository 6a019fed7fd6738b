// Stand-in for the host platform's file editor: what shows a file in an editor tab.
package com.intellij.openapi.fileEditor

import javax.swing.JComponent

interface FileEditor {
  val component: JComponent
}
