package com.intellij.ide.focusborder;

import com.intellij.ui.components.JBTextField;

/** Marks the e-mail field as refused when a sign-in state comes back without one running (an error). */
class FieldChangeListener implements LoginStateListener {
  final LoginPanel owner;
  final JBTextField field;

  FieldChangeListener(LoginPanel owner, JBTextField field) {
    this.owner = owner;
    this.field = field;
  }

  @Override
  public void stateChanged(LoginState state) {
    // A null state sets the error outline, and any other state clears it.
    field.putClientProperty("JComponent.outline", state == null ? "error" : null);
  }
}
