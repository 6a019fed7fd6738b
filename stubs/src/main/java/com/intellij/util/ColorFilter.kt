// Stand-in for the host platform's colour filter of icons: paints every pixel in one colour, grey ones kept if asked.
package com.intellij.util

import com.intellij.ui.icons.RgbImageFilterSupplier
import java.awt.Color
import java.awt.image.RGBImageFilter

class ColorFilter(val color: Color, val keepGray: Boolean) : RGBImageFilter(), RgbImageFilterSupplier {
  override val filter: RGBImageFilter get() = this

  override fun filterRGB(x: Int, y: Int, rgb: Int): Int {
    val r = rgb shr 16 and 0xff
    val g = rgb shr 8 and 0xff
    val b = rgb and 0xff
    if (keepGray && r == g && g == b) return rgb
    return (rgb and 0xff000000.toInt()) or (color.rgb and 0xffffff)
  }
}
