// Stand-in for the host platform's caption of a popup: a panel across its top.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.JPanel

open class CaptionPanel : JPanel(BorderLayout())
