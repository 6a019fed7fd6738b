/*
 * Defines experiment groups keyed by numeric id. Each entry may force completion on or off through
 * completionEnabled, where null leaves that decision open. Some entries override settingsSetup as
 * an extension on CloudCompletionKitSettings to change fields of that settings object. Each enum
 * constant is a single shared instance, so its mutable targetLanguageId is seen by every user of
 * that constant.
 */
package com.intellij.ml.llm.completion.cloud.experiments

import com.intellij.ml.inline.completion.impl.kit.MidLineInvocationPolicy
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings

enum class CommonExperiments(override val id: Int, override val completionEnabled: Boolean? = null) : AIExperiment {
  /**
   * Uses id -1 and leaves completionEnabled null.
   */
  NoExperiment(-1),
  /**
   * NoCloud1 to NoCloud3 differ only by id, and each turns completion off.
   */
  NoCloud1(1, completionEnabled = false),
  NoCloud2(2, completionEnabled = false),
  NoCloud3(3, completionEnabled = false),
  CloudControl(4),
  CloudControlSame(5),
  JetSilentFilters(6) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      muteFilters = true
    }
  },
  /**
   * Mutes filters, as JetSilentFilters does, and also selects the default filter model state.
   */
  JetSilentFiltersLocalFilterModel(8) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      filterModelState = FilterModelState.UseDefault
      muteFilters = true
    }
  },
  JetSilentFiltersCloudFilterModel(9) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      useControlModel = true
      muteFilters = true
    }
  },
  /**
   * The Iou and Rag entries differ only in the context strategy name they set, and the
   * JetSilentFilters variants also mute filters.
   */
  JetSilentFiltersIOUContext(10) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      contextCollectionStrategyName = "Iou"
      muteFilters = true
    }
  },
  JetSilentFiltersRAGContext(11) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      contextCollectionStrategyName = "Rag"
      muteFilters = true
    }
  },
  JetLocalFilterModel(12) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      filterModelState = FilterModelState.UseDefault
    }
  },
  JetCloudFilterModel(13) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      useControlModel = true
    }
  },
  JetIOUContext(14) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      contextCollectionStrategyName = "Iou"
    }
  },
  JetRAGContext(15) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      contextCollectionStrategyName = "Rag"
    }
  },
  /**
   * Turns off the control model and silences the filter model.
   */
  JetNoCloudNoLocalFilterModels(16) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      useControlModel = false
      filterModelState = FilterModelState.Silent
    }
  },
  MidLineStrict(17) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      midLineInvocationPolicy = MidLineInvocationPolicy.STRICT
    }
  },
  MidLineRelaxedV1(18) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      midLineInvocationPolicy = MidLineInvocationPolicy.RELAXED_V1
    }
  },
  /**
   * Uses the settings of JetNoCloudNoLocalFilterModels and also mutes filters.
   */
  JetDisabledFilters(19) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      muteFilters = true
      useControlModel = false
      filterModelState = FilterModelState.Silent
    }
  },
  /**
   * Sets the same fields as JetNoCloudNoLocalFilterModels but under id 20.
   */
  JetDisabledOnlyFilterModels(20) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      useControlModel = false
      filterModelState = FilterModelState.Silent
    }
  },
  JetLocalFilterModelVersion2(21) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      filterModelState = FilterModelState.UseVersion2
    }
  },
  /**
   * Forces completion on and changes no settings.
   */
  MellumCloud(22, completionEnabled = true),
  GrazieCloud(23, completionEnabled = true),
  /**
   * Forces completion on and also enables text completion in the settings.
   */
  TextCompletionOn(24, completionEnabled = true) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      textCompletionEnabled = true
    }
  },
  /**
   * This semicolon ends the entry list so the class body can declare members.
   */
  ;

  override var targetLanguageId: String? = null

}
