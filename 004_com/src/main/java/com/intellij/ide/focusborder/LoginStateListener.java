package com.intellij.ide.focusborder;

/** Told of each new state of a sign-in. */
@FunctionalInterface
public interface LoginStateListener {
  /**
   * The state may be null, and the listeners read null as no sign-in running.
   */
  void stateChanged(LoginState state);
}
