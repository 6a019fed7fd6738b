package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.openapi.util.registry.Registry

/** Choosing a language's context collector among its strategies (an enum of collectors) by id. */
object ContextCollectorUtils {
  /** The strategy the registry key names, else [default]. */
  inline fun <reified T> selectWithOverrides(registryKey: String, default: T): T where T : Enum<T>, T : ContextCollector =
    Registry.stringValue(registryKey).takeIf { it.isNotEmpty() }?.let { id -> enumValues<T>().firstOrNull { it.id == id } } ?: default

  /** The strategy the settings name, else [default]. */
  inline fun <reified T> CloudCompletionKitSettings.findForNameOrDefault(default: T): T where T : Enum<T>, T : ContextCollector =
    enumValues<T>().firstOrNull { it.id == contextCollectionStrategyName } ?: default
}
