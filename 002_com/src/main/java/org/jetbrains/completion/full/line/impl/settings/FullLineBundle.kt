/*
 * Looks up full-line texts by key in the messages.FullLineBundle resource and fills their
 * placeholders from params.
 */
package org.jetbrains.completion.full.line.impl.settings

import com.intellij.DynamicBundle

/** The texts of full-line completion. */
internal object FullLineBundle {
  private const val BUNDLE = "messages.FullLineBundle"
  private val bundle = DynamicBundle(FullLineBundle::class.java, BUNDLE)

  fun message(key: String, vararg params: Any): String = bundle.getMessage(key, *params)
}
