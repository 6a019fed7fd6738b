// Stand-in for the host platform's panel of a rendered cell.
package com.intellij.ui

import javax.swing.JPanel

open class CellRendererPanel : JPanel()
