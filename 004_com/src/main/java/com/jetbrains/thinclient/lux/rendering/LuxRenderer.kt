/*
 * Decodes each encoded frame the backend puts into the graphics property and keeps the newest
 * image for draw. It then tells the listeners the image's size and has the panel repainted.
 */
package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** Draws the frames (encoded images) the backend sends for a remote panel. */
class LuxRenderer(lifetime: Lifetime, private val panel: LuxFrontendPanel, private val graphics: OptProperty<ByteArray>) {
  val listeners: MutableList<LuxRendererListener> = CopyOnWriteArrayList()
  @Volatile private var frame: BufferedImage? = null

  /**
   * Estimated at four bytes per pixel, so a 100 by 50 frame gives 20000; before any frame it is
   * zero.
   */
  val bitmapSizeInBytes: Long get() = frame?.let { it.width.toLong() * it.height * 4 } ?: 0

  init {
    graphics.advise(lifetime) { updateRenderer() }
  }

  /** Takes the latest frame and has the panel repainted. */
  fun updateRenderer() {
    // An empty property, or bytes ImageIO cannot decode, keeps the old frame and skips the
    // listeners and the repaint.
    val image = graphics.valueOrNull?.let { ImageIO.read(ByteArrayInputStream(it)) } ?: return
    frame = image
    listeners.forEach { it.rendererUpdated(image.width, image.height) }
    panel.repaint()
  }

  fun draw(g: Graphics2D) {
    frame?.let { g.drawImage(it, 0, 0, null) }
  }
}
