// Stand-in for the host platform's three-valued flag.
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE
}
