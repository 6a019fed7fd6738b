// Stand-in for the JavaScript plugin's icons of declarations.
package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * Blank 16×16 images here, unlike the plugin's drawn icons.
 */
object JavaScriptPsiIcons {
  object Classes {
    @JvmField val Typescript_Enum: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Typescript_Enum")
    @JvmField val TypeScript_alias: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "TypeScript_alias")
    @JvmField val Typescript_Module: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Typescript_Module")
  }
}
