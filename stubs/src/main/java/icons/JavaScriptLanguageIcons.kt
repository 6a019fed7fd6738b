// Stand-in for the JavaScript plugin's language icons.
package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/**
 * Blank images, unlike the plugin's drawn icons.
 */
object JavaScriptLanguageIcons {
  object Typescript {
    @JvmField val TypeScriptStatusBar: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "TypeScript")
    @JvmField val CompileTypeScript: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Compile TypeScript")
  }
}
