// Stand-in for the JavaScript plugin's advanced settings: the semantic highlighting accuracy, `javascript.highlighting.accuracy`.
package com.intellij.javascript.advancedSettings

/** The accuracy set under `javascript.highlighting.accuracy` (a system property in the stand-in); High when unset. */
fun getHighlightingAccuracy(): JSSemanticHighlightingAccuracy =
  System.getProperty("javascript.highlighting.accuracy")?.let { JSSemanticHighlightingAccuracy.valueOf(it) } ?: JSSemanticHighlightingAccuracy.High
