package com.intellij.ide.focusborder;

/** Repaints the login panel on each new sign-in state. */
class ModelListener implements LoginStateListener {
  final LoginPanel owner;

  ModelListener(LoginPanel owner) {
    this.owner = owner;
  }

  @Override
  public void stateChanged(LoginState state) {
    // Repaints on every state, null included.
    owner.repaint();
  }
}
