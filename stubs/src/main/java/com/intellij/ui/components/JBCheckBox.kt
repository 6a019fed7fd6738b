// Stand-in for the host platform's check box.
package com.intellij.ui.components

import javax.swing.JCheckBox

open class JBCheckBox(text: String? = null) : JCheckBox(text)
