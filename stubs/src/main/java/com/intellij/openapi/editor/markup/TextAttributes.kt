// Stand-in for the host platform's text attributes: colours and font style of highlighted text.
package com.intellij.openapi.editor.markup

import java.awt.Color
import java.awt.Font

class TextAttributes(var foregroundColor: Color?, var backgroundColor: Color?, var effectColor: Color? = null, var fontType: Int = Font.PLAIN) {
  constructor() : this(null, null)

  /** How [effectColor] is drawn under or through the text. */
  var effectType: EffectType? = null

  fun clone(): TextAttributes = TextAttributes(foregroundColor, backgroundColor, effectColor, fontType).also { it.effectType = effectType }
}
