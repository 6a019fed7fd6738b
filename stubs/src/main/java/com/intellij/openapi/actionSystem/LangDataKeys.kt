// Stand-in for the host platform's data keys of languages and runs.
package com.intellij.openapi.actionSystem

import com.intellij.execution.ui.RunContentDescriptor

object LangDataKeys {
  @JvmField val RUN_CONTENT_DESCRIPTOR: DataKey<RunContentDescriptor> = DataKey.create("RUN_CONTENT_DESCRIPTOR")
  @JvmField val MODULE_CONTEXT: DataKey<com.intellij.openapi.module.Module> = DataKey.create("module.context")
}
