// Stand-in for the host platform's supplier of the filter an icon is painted through.
package com.intellij.ui.icons

import java.awt.image.RGBImageFilter

interface RgbImageFilterSupplier {
  val filter: RGBImageFilter
}
