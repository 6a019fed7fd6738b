/*
 * Activation rule for servers in the TypeScript service set, with optional checks for a companion
 * TypeScript plugin. The plugin checks share the server's context and settings gate and throw
 * NotImplementedError when no plugin loader was supplied. The environment check is fixed: the
 * TypeScript service must be enabled and the file must not be a library or bundled library file.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class JSServiceSetActivationRule(
  lspServerLoader: LspServerLoader,
  val tsPluginLoader: TSPluginLoader?,
) : LspServerActivationRule(lspServerLoader) {

  /**
   * Unlike isLspServerEnabled, this skips the file acceptance check and goes straight to the
   * context and settings gate.
   */
  fun isTSPluginEnabled(project: Project, context: VirtualFile): Boolean {
    // Since throwNoTSPluginLoader returns Nothing, Kotlin treats tsPluginLoader as non-null after
    // this line, which is what lets the call in isTSPluginAvailable skip a null check.
    if (tsPluginLoader == null) throwNoTSPluginLoader()
    return isEnabledByContextAndSettings(project, context)
  }

  fun isTSPluginAvailable(project: Project): Boolean {
    if (tsPluginLoader == null) throwNoTSPluginLoader()
    return tsPluginLoader.getAbsolutePathOrRefresh(project) != null
  }

  /**
   * This replaces the base check, so unit-test mode no longer turns the rule off by itself here,
   * and being final it cannot be changed further.
   */
  final override fun isEnabledByEnvironment(project: Project, context: VirtualFile): Boolean {
    return TypeScriptLanguageServiceUtil.isServiceEnabled(project)
           && !TypeScriptLibraryProvider.isLibraryOrBundledLibraryFile(project, context)
  }

  private fun throwNoTSPluginLoader(): Nothing {
    throw NotImplementedError(this::class.java.simpleName + " doesn't support TS Plugin")
  }
}
