// Stand-in for the host platform's editor colour scheme: a named set of colours.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public interface EditorColorsScheme {
  String getName();

  Color getDefaultBackground();

  default Color getDefaultForeground() {
    return getDefaultBackground().getRed() < 128 ? new Color(169, 183, 198) : Color.BLACK;
  }

  /** The scheme's editor font of [type]: the monospaced font of the platform. */
  default java.awt.Font getFont(EditorFontType type) {
    return new java.awt.Font(java.awt.Font.MONOSPACED, type.getStyle(), 13);
  }

  /** The scheme's colour of [key]: its default, as no scheme here overrides one. */
  default Color getColor(ColorKey key) {
    return key.getDefaultColor();
  }

  /** The scheme's attributes of [key]: its default, as no scheme here overrides one. */
  default com.intellij.openapi.editor.markup.TextAttributes getAttributes(com.intellij.openapi.editor.colors.TextAttributesKey key) {
    return key.getDefaultAttributes();
  }

  static String getDefaultSchemeName() {
    return "Default";
  }
}
