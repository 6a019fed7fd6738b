package com.intellij.ide.focusborder;

/**
 * The states of a sign-in, one card of the login panel each; the states are looked up by id through the reflection
 * bridge. The two flags are the flow guards the panel reads and flips.
 */
public enum LoginState {
  ;

  /**
   * Volatile so a flip made on one thread is seen on others. Only secondary has a setter, and
   * primary starts false.
   */
  private static volatile boolean primary;
  private static volatile boolean secondary;

  public static boolean primaryFlag() {
    return primary;
  }

  public static boolean secondaryFlag() {
    return secondary;
  }

  public static void setSecondaryFlag(boolean flag) {
    secondary = flag;
  }
}
