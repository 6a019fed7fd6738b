// Stand-in for the host platform's source of an icon's image.
package com.intellij.ui.icons

import java.awt.Image
import java.net.URL

interface ImageDataLoader {
  val path: String?
  val url: URL?
  fun loadImage(): Image?
}
