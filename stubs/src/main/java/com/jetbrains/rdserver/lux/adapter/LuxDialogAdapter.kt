// Stand-in for the backend's remote-UI adapter of a dialog.
package com.jetbrains.rdserver.lux.adapter

import java.awt.Dialog

class LuxDialogAdapter(dialog: Dialog) : LuxComponentAdapter(dialog) {
  val isModal: Boolean get() = (window as Dialog).isModal
}
