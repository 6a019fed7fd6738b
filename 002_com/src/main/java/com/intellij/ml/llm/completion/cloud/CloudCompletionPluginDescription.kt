/*
 * Describes the cloud completion plugin to the inline completion framework.
 */
package com.intellij.ml.llm.completion.cloud

import com.intellij.ml.inline.completion.impl.MLCompletionPluginDescription
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionSettings
import com.intellij.ml.llm.completion.impl.CloudCompletionUtilsImpl

private class CloudCompletionPluginDescription : MLCompletionPluginDescription {

  /**
   * Read from the bundle with the plugin name filled in, each time the property is read.
   */
  override val name: String
    get() = CloudCompletionBundle.message("cloud.completion.name", CloudCompletionUtilsImpl.pluginName)

  /**
   * Reuses the same text as the name.
   */
  override val secondName: String
    get() = name

  /**
   * Read from the settings on each access, so a settings change takes effect without recreating
   * this object.
   */
  override val isCompletionEnabled: Boolean
    get() = CloudCompletionSettings.getInstance().isEnabled.get()

}
