// Stand-in for the host platform's notification panel above an editor; here only the kinds of banner it names.
package com.intellij.ui

import javax.swing.JPanel

open class EditorNotificationPanel : JPanel() {
  enum class Status { Promo }
}
