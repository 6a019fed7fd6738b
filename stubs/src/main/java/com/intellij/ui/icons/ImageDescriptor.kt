// Stand-in for the host platform's description of one image file of an icon, and the list of the variants to look for.
package com.intellij.ui.icons

class ImageDescriptor(val suffix: String, val scale: Float) {
  /** The file of this variant for the icon [name] with extension [ext]. */
  fun pathTransform(name: String, ext: String): String = "$name$suffix.$ext"
}

/** The variants of an icon, most specific first: stroke, dark, then the plain image, each at 2x before 1x on a scaled screen. */
fun createImageDescriptorList(path: String, isDark: Boolean, isStroke: Boolean, pixScale: Float): List<ImageDescriptor> {
  val kinds = listOfNotNull("_stroke".takeIf { isStroke }, "_dark".takeIf { isDark }, "")
  val scales = if (pixScale > 1f) listOf("@2x" to 2f, "" to 1f) else listOf("" to 1f)
  return kinds.flatMap { kind -> scales.map { (retina, scale) -> ImageDescriptor(retina + kind, scale) } }
}
