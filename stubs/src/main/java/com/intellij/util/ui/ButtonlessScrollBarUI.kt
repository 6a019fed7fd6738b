// Stand-in for the host platform's scroll bar look without arrow buttons.
package com.intellij.util.ui

import javax.swing.plaf.basic.BasicScrollBarUI

open class ButtonlessScrollBarUI : BasicScrollBarUI() {
  /** Told when a scroll bar is repainted. */
  interface ScrollbarRepaintCallback
}
