// Stand-in for the host platform's status-bar progress panel: the mark on a balloon's content that it only measures.
package com.intellij.openapi.wm.impl.status

class InfoAndProgressPanel {
  companion object {
    @JvmField val FAKE_BALLOON: Any = "InfoAndProgressPanel.fakeBalloon"
  }
}
