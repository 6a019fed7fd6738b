// Stand-in for the remote-UI framework's panel that shows backend controls.
package com.jetbrains.rd.ui.bindable.views.utils

import java.awt.LayoutManager
import javax.swing.JPanel

open class BeControlsAccessibleJPanel(layout: LayoutManager) : JPanel(layout)
