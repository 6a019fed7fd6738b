// Stand-in for the host platform's colour helpers.
package com.intellij.ui

import java.awt.Color

object ColorUtil {
  /** The colour as #rrggbb. */
  @JvmStatic fun toHtmlColor(color: Color): String = "#%02x%02x%02x".format(color.red, color.green, color.blue)
}
