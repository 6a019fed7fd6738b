package com.intellij.ide.focusborder;

import com.intellij.ui.components.JBBox;

/** The row of the sign-in providers' icon buttons. */
class ProviderBox extends JBBox {
  ProviderBox(int axis) {
    // The axis is handed to JBBox unchanged.
    super(axis);
  }
}
