// Stand-in for the host platform's dimension given unscaled and kept scaled.
package com.intellij.util.ui

import java.awt.Dimension

class JBDimension(width: Int, height: Int) : Dimension(JBUI.scale(width), JBUI.scale(height))
