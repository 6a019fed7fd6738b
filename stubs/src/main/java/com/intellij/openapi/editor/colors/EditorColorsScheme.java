// Stand-in for the host platform's editor colour scheme: a named set of colours.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public interface EditorColorsScheme {
  String getName();

  Color getDefaultBackground();

  static String getDefaultSchemeName() {
    return "Default";
  }
}
