// Stand-in for the host platform's embedded browser: here only the panel it paints in.
package com.intellij.ui.jcef

import javax.swing.JPanel

class JBCefBrowser {
  class MyPanel : JPanel()
}
