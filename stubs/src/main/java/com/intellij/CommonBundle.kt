// Stand-in for the host platform's common texts: the button labels of dialogs.
package com.intellij

object CommonBundle {
  @JvmStatic
  fun getOkButtonText(): String = "OK"

  @JvmStatic
  fun getCancelButtonText(): String = "Cancel"
}
