package com.intellij.lang.qml

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

/** The icons of QML; the product's icon files aren't shipped, so each is a blank 16×16 icon. */
object QmlCommonIcons {
  /**
   * Java reads QmlCommonIcons.Qml as a field.
   */
  @JvmField
  val Qml: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
