/*
 * Reports a conflict when any registration of the inline-completion provider extension point names
 * an implementation class outside the plugin's own package prefixes.
 */
package com.intellij.ml.inline.completion.impl.thirdparty

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName

/** Whether another plugin's inline-completion provider is installed: two would compete for the same grey text. */
@Service(Service.Level.APP)
class MLCompletionThirdPartyConflictSupport {
  private val providers = ExtensionPointName<Any>("com.intellij.inline.completion.provider")
  private val ownPackages = listOf("com.intellij.ml.", "org.jetbrains.completion.full.line.")

  fun conflictExists(): Boolean = providers.point.attributeList.any { (attributes, _) ->
    val name = attributes["implementation"].orEmpty()
    // A missing implementation attribute reads as an empty name, which matches no prefix and so
    // counts as a conflict.
    ownPackages.none(name::startsWith)
  }

  companion object {
    fun getInstance(): MLCompletionThirdPartyConflictSupport = service()
  }
}
