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
   * Valid only when a tsPluginLoader was given; otherwise this throws NotImplementedError.
   */
  fun isTSPluginEnabled(project: Project, context: VirtualFile): Boolean {
    if (tsPluginLoader == null) throwNoTSPluginLoader()

    return isEnabledByContextAndSettings(project, context)
  }

  fun isTSPluginAvailable(project: Project): Boolean {
    if (tsPluginLoader == null) throwNoTSPluginLoader()

    // throwNoTSPluginLoader returns Nothing, so tsPluginLoader is smart-cast to non-null here.
    return tsPluginLoader.getAbsolutePathOrRefresh(project) != null
  }

  /**
   * Off when the TypeScript service is disabled or the file is a library or bundled library file.
   */
  final override fun isEnabledByEnvironment(project: Project, context: VirtualFile) =
    TypeScriptLanguageServiceUtil.isServiceEnabled(project)
    && !TypeScriptLibraryProvider.isLibraryOrBundledLibraryFile(project, context)

  private fun throwNoTSPluginLoader(): Nothing {
    throw NotImplementedError("${this::class.java.simpleName} doesn't support TS Plugin")
  }

}
