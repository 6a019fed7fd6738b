// Stand-in for the host platform's split-editor action: the file mark that forbids splitting its tab.
package com.intellij.ide.actions

import com.intellij.openapi.util.Key

abstract class SplitAction {
  companion object {
    @JvmField val FORBID_TAB_SPLIT = Key<Boolean>("SplitAction.forbidTabSplit")
  }
}
