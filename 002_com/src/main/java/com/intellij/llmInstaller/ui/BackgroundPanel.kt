package com.intellij.llmInstaller.ui

import java.awt.Graphics
import java.awt.Image
import java.awt.LayoutManager
import javax.swing.JPanel

/** A panel of [owner] (a popup) that paints [image] stretched under its children. */
internal class BackgroundPanel(layout: LayoutManager, private val image: Image, val owner: Any) : JPanel(layout) {
  override fun paintComponent(g: Graphics) {
    // The super call paints the background first, so the image lies above it and below the
    // children.
    super.paintComponent(g)
    // The image is stretched to the panel's size and does not keep its proportions.
    g.drawImage(image, 0, 0, width, height, this)
  }
}
