package com.jetbrains.rdserver.lux.util

import com.jetbrains.rdserver.lux.awt.LuxWindowWithAdapter
import java.awt.Component
import javax.swing.SwingUtilities

/** Whether [component] is in a window that remote UI shows on a client as the backend draws it. */
fun isUnderDirectTransfer(component: Component): Boolean = SwingUtilities.getWindowAncestor(component) is LuxWindowWithAdapter
