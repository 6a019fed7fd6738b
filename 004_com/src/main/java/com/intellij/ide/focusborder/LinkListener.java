package com.intellij.ide.focusborder;

import com.intellij.ui.components.ActionLink;

/** Keeps a link usable only while no sign-in runs (no state yet). */
class LinkListener implements LoginStateListener {
  final LoginPanel owner;
  final ActionLink link;

  LinkListener(LoginPanel owner, ActionLink link) {
    this.owner = owner;
    this.link = link;
  }

  @Override
  public void stateChanged(LoginState state) {
    // A null state enables the link. Any other state disables it.
    link.setEnabled(state == null);
  }
}
