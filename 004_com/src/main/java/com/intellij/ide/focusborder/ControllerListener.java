package com.intellij.ide.focusborder;

/** Repaints the login panel on each new sign-in state the controller reports. */
class ControllerListener extends ModelListener {
  /**
   * All behaviour comes from ModelListener, which repaints on every state, null included.
   */
  ControllerListener(LoginPanel owner) {
    super(owner);
  }
}
