// Stand-in for the host platform's frame around a tool window's component.
package com.intellij.toolWindow

import java.awt.BorderLayout
import javax.swing.JPanel

class InternalDecoratorImpl : JPanel(BorderLayout())
