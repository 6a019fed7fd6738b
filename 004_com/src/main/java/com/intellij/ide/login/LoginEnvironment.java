package com.intellij.ide.login;

/** Where a sign-in goes: the account service. None stands here (sign-in services are not rebuilt), so there is no current one. */
public final class LoginEnvironment {
  /**
   * No instances are made. Because current() always returns null, callers must handle null.
   */
  private LoginEnvironment() {
  }

  public static LoginEnvironment current() {
    return null;
  }
}
