// Stand-in for the host platform's splitter of two components.
package com.intellij.ui

import javax.swing.JSplitPane

open class JBSplitter(vertical: Boolean = false) : JSplitPane(if (vertical) VERTICAL_SPLIT else HORIZONTAL_SPLIT)
