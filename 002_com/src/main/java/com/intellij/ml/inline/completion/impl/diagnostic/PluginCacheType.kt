/*
 * Enumerates two plugin cache kinds; their ordinals follow declaration order, Raw first.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

enum class PluginCacheType {
  Raw,
  SkipPipeline,
}
