// Stand-in for the JavaScript plugin's file-type icons.
package icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object JavaScriptCoreIcons {
  object FileTypes {
    /**
     * A blank image here.
     */
    @JvmField val TypeScriptFile: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "TypeScript file")
  }
}
