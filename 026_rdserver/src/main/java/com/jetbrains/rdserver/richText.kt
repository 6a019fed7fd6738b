package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.RdRichText

/** This text as styled text for a remote client, in [attributes]' font style and colour. */
fun String.toRichText(attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES): RdRichText =
  RdRichText(this, attributes.style, attributes.fgColor)
