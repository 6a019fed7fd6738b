package com.intellij.lang.typescript.compiler.languageService.frameworks

import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol
import com.intellij.openapi.project.Project
import java.util.function.Consumer

/** The tsserver protocol of a framework service: tsserver also loads the framework's plugin, from the folder it is installed in. */
class PluggableTypeScriptServiceProtocol(
  project: Project,
  settings: TypeScriptCompilerSettings,
  readyConsumer: Consumer<JsonObject>,
  eventConsumer: Consumer<JSLanguageServiceAnswer>,
  tsServicePath: String,
  private val servicePlugin: DownloadableTypeScriptServicePlugin,
) : TypeScriptServiceStandardOutputProtocol(project, settings, readyConsumer, eventConsumer, servicePlugin.packageName, tsServicePath) {

  /**
   * Added after the inherited global plugins, so tsserver loads the framework plugin as well as
   * the default ones.
   */
  override fun getGlobalPlugins(): List<String> = super.getGlobalPlugins() + servicePlugin.packageName

  /** tsserver looks for a plugin in node_modules of each probe location: the folder holding the plugin's node_modules. */
  override fun getProbeLocations(): Array<LocalFilePath> {
    // If there is no loader, no selected package or no fixed package path, the inherited probe
    // locations are used unchanged.
    val pluginPath = servicePlugin.activationRule.tsPluginLoader?.getSelectedPackageRef(myProject)?.constantPackage?.systemIndependentPath
                     ?: return super.getProbeLocations()
    // Cuts at the last "/node_modules/": "a/node_modules/b/node_modules/p" becomes
    // "a/node_modules/b". A path without that segment is kept whole.
    return super.getProbeLocations() + LocalFilePath.asLocalFilePath(pluginPath.substringBeforeLast("/node_modules/"))
  }
}
