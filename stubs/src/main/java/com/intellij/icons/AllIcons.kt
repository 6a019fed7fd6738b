// Stand-in for the host platform's icon set: the class whose loader finds icon files, and the icons parts name.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * Every icon here is a blank, transparent 16 by 16 image whose description is its field's name,
 * while the platform loads each drawn icon from its resources.
 */
class AllIcons private constructor() {
  object Ide {
    @JvmField val External_link_arrow: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "External_link_arrow")
  }

  object CodeWithMe {
    @JvmField val CwmInvite: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "CwmInvite")
  }

  object General {
    @JvmField val ContextHelp: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "ContextHelp")
    @JvmField val SuccessLogin: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "SuccessLogin")
    @JvmField val NotificationWarning: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "NotificationWarning")
    @JvmField val Warning: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Warning")
    @JvmField val BalloonError: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "BalloonError")
    @JvmField val BalloonInformation: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "BalloonInformation")
    @JvmField val InspectionsOK: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "InspectionsOK")
    @JvmField val Add: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Add")
    @JvmField val Delete: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Delete")
    @JvmField val Beta: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Beta")
  }

  object Json {
    @JvmField val Object: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Object")
  }

  object Toolwindows {
    @JvmField val ToolWindowProject: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "ToolWindowProject")
  }

  object Nodes {
    @JvmField val DataTables: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "DataTables")
    @JvmField val Unknown: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Unknown")
    @JvmField val Toolbox: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Toolbox")
    @JvmField val PpLibFolder: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "PpLibFolder")
    @JvmField val Module: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Module")
    @JvmField val PpLib: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "PpLib")
    @JvmField val Test: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Test")
    @JvmField val Variable: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Variable")
    @JvmField val Method: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Method")
    @JvmField val Property: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Property")
    @JvmField val Type: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Type")
    @JvmField val Class: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Class")
    @JvmField val Interface: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Interface")
  }

  object Actions {
    @JvmField val Edit: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Edit")
  }

  object Run {
    @JvmField val ShowIgnored: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "ShowIgnored")
  }

  object Debugger {
    @JvmField val Db_field_breakpoint: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Db_field_breakpoint")
  }

  object FileTypes {
    @JvmField val Diagram: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Diagram")
  }

  object ObjectBrowser {
    @JvmField val FlattenModules: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "FlattenModules")
  }
}
