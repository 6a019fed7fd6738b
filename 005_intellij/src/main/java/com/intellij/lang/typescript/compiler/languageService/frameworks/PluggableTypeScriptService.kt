/*
 * Extends the TypeScript server service so that a downloadable plugin decides when it runs. The
 * plugin's activation rule gates both per-file use and overall availability, and the protocol is
 * built with the plugin attached. Both gating overrides are final, so subclasses keep this rule.
 */
package com.intellij.lang.typescript.compiler.languageService.frameworks

import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus
import java.util.function.Consumer

@ApiStatus.Experimental
abstract class PluggableTypeScriptService(project: Project, private val servicePlugin: DownloadableTypeScriptServicePlugin)
  : TypeScriptServerServiceImpl(project, servicePlugin.packageName) {

  final override fun isDisabledByContext(context: VirtualFile): Boolean {
    // The base service's own exclusions are checked first, and only then is the plugin asked about
    // this file.
    if (super.isDisabledByContext(context)) return true
    return !servicePlugin.activationRule.isTSPluginEnabled(project, context)
  }

  final override fun ensureServiceAvailable(): Boolean {
    return servicePlugin.activationRule.isTSPluginAvailable(project)
  }

  override fun createProtocol(readyConsumer: Consumer<JsonObject>, tsServicePath: String): JSLanguageServiceProtocol {
    return PluggableTypeScriptServiceProtocol(myProject, mySettings, readyConsumer, createEventConsumer(), tsServicePath, servicePlugin)
  }

}
