// Stand-in for the JavaScript plugin's simple documentation printer: a location cut to a length.
package com.intellij.lang.javascript.documentation

object JSDocSimpleInfoPrinter {
  /** [location] as is when it fits [maxLength]; else its first characters and an ellipsis, [maxLength] in all. */
  @JvmStatic
  fun getLocationWithEllipsis(location: String, maxLength: Int): String =
    if (location.length <= maxLength) location else location.take(maxLength - 1) + "\u2026"
}
