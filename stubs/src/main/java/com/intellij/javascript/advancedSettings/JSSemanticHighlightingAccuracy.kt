// Stand-in for the JavaScript plugin's levels of semantic highlighting: how far references are resolved to colour them.
package com.intellij.javascript.advancedSettings

enum class JSSemanticHighlightingAccuracy(val level: Int) { Low(0), Basic(1), Normal(2), High(3) }
