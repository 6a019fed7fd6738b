package com.intellij.ide.z.u;

/** Whether the licence checks run: always, nothing here turns them off. */
public final class oB {
  public static boolean L() {
    // Always true, since no setting or property is read.
    return true;
  }
}
