package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.RdRichText
import java.awt.Color
import java.awt.Font

/** This text as styled text for a remote client, in [attributes]' font style and colour. */
fun String.toRichText(attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES): RdRichText =
  RdRichText(this, attributes.style, attributes.fgColor)

/** This text as plain styled text in [foreground] (the theme's colour when null). */
fun String.toRichText(foreground: Color?): RdRichText = RdRichText(this, Font.PLAIN, foreground)

/** This text as attributed text for a client's menu item, in the regular attributes. */
fun String.toRichAttributedText(): RdRichText = toRichText()
