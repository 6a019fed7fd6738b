// Stand-in for the host's icon that follows the diagram's zoom: the icon at its own size here.
package com.intellij.diagram.components

import javax.swing.Icon

object ScalableIconWrapper {
  @JvmStatic fun wrap(icon: Icon): Icon = icon
}
