// Stand-in for the host platform's icon set: the class whose loader finds icon files, and the icons parts name.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

class AllIcons private constructor() {
  object Ide {
    @JvmField val External_link_arrow: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "External_link_arrow")
  }

  object CodeWithMe {
    @JvmField val CwmInvite: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "CwmInvite")
  }

  object General {
    @JvmField val Warning: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Warning")
  }

  object Nodes {
    @JvmField val DataTables: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "DataTables")
    @JvmField val Toolbox: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Toolbox")
  }
}
