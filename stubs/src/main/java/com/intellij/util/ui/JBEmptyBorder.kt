// Stand-in for the host platform's empty border of scaled insets.
package com.intellij.util.ui

import javax.swing.border.EmptyBorder

/**
 * Unlike the platform's class, this does not scale its arguments; JBUI.Borders.empty scales them
 * first.
 */
class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right)
