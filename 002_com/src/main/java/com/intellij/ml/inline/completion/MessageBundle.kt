/*
 * Looks up localized inline completion strings from the messages.MLInlineCompletionBundle resource
 * bundle through one shared DynamicBundle, formatting any params into the message.
 */
package com.intellij.ml.inline.completion

import com.intellij.DynamicBundle
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

internal object MessageBundle {
  @NonNls
  private const val BUNDLE = "messages.MLInlineCompletionBundle"

  @NonNls
  private val bundle = DynamicBundle(MessageBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String =
    bundle.getMessage(key, *params)
}
