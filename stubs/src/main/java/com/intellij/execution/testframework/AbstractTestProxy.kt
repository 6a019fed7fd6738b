// Stand-in for the host platform's node of a test tree, and the data key of the selected one.
package com.intellij.execution.testframework

import com.intellij.openapi.actionSystem.DataKey

abstract class AbstractTestProxy {
  companion object {
    @JvmField val DATA_KEY: DataKey<AbstractTestProxy> = DataKey.create("testProxy")
  }
}
