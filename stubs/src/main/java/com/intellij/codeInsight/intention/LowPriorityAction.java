// Stand-in for the host platform's marker of intentions offered after the others.
package com.intellij.codeInsight.intention;

public interface LowPriorityAction {
}
