/*
 * Shows the box while a state is present and hides it on null.
 */
package com.intellij.ide.focusborder;

import com.intellij.ui.components.JBBox;

/** Shows the progress box while a sign-in runs. */
class ExpandListener implements LoginStateListener {
  final LoginPanel owner;
  final JBBox box;

  ExpandListener(LoginPanel owner, JBBox box) {
    this.owner = owner;
    this.box = box;
  }

  @Override
  public void stateChanged(LoginState state) {
    box.setVisible(state != null);
    // Revalidates the panel so its layout accounts for the box appearing or disappearing.
    owner.revalidate();
  }
}
