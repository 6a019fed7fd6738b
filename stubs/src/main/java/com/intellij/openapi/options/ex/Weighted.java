// Stand-in for the host platform's weight that orders settings pages.
package com.intellij.openapi.options.ex;

public interface Weighted {
  int getWeight();
}
