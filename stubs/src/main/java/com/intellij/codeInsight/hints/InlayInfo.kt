// Stand-in for the host platform's parameter hint: its text and the offset it is shown at.
package com.intellij.codeInsight.hints

class InlayInfo @JvmOverloads constructor(val text: String, val offset: Int, val relatesToPrecedingText: Boolean = false)
