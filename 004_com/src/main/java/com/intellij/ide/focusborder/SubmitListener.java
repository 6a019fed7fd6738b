/*
 * Enables the e-mail field and the sign-in button only when the state is null, which is when no
 * sign-in runs. Any non-null state disables both.
 */
package com.intellij.ide.focusborder;

import com.intellij.ui.components.JBTextField;
import javax.swing.JButton;
import javax.swing.JEditorPane;

/** Locks the e-mail form while a sign-in runs, and unlocks it when none does. */
class SubmitListener implements LoginStateListener {
  final LoginPanel owner;
  final JEditorPane description;
  final JBTextField emailField;
  final JButton signInButton;

  SubmitListener(LoginPanel owner, JEditorPane description, JBTextField emailField, JButton signInButton) {
    this.owner = owner;
    this.description = description;
    this.emailField = emailField;
    this.signInButton = signInButton;
  }

  @Override
  public void stateChanged(LoginState state) {
    // Both controls take the same flag, so they are always enabled or disabled together.
    emailField.setEnabled(state == null);
    signInButton.setEnabled(state == null);
  }
}
