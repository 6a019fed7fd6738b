package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer
import com.intellij.lang.javascript.service.JSLanguageServiceService
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.protocol.LocalFilePath.Companion.asLocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileFileArgs
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import java.util.concurrent.CompletableFuture

open class TypeScriptServerServiceImpl(project: Project, cs: CoroutineScope) : TypeScriptCompilerService(
  project, cs, TypeScriptLanguageServiceResultProcessor()
) {
  private suspend fun compileFileSuspending(file: VirtualFile, explicit: Boolean): JSLanguageServiceResultContainer? {
    val process = getTypeScriptProcess() ?: return null
    if (!checkState(process)) return null
    val state = process.serverState

    val path = file.path

    // Declaration files and unaccepted files are never compiled.
    if (TypeScriptUtil.isDefinitionFile(path) || !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)) return null

    // The config lookup runs inside a read action.
    val config = readAction { TypeScriptConfigService.Provider.get(myProject).getPreferableConfig(file) }
    // Only a config that explicitly disables compileOnSave blocks an implicit compile; explicit
    // requests ignore it, and a missing config does not block.
    if (config != null && !explicit && config.hasExplicitCompileOnSave() && !config.compileOnSave()) return null

    // This runs before both the project-wide and the single-file compile paths.
    setUpdateForVfsChangedFiles(process)

    // An implicit save-triggered compile falls back to compiling the whole project while that
    // config's project is not yet compiled; explicit requests always compile just this file.
    if (!explicit && config != null && !state.isProjectCompiled(config.configFile.path)) {
      return compileProjectSuspending(config.configFile)
    }

    val argument = TypeScriptCompileFileArgs()
    // Explicit requests ask for a rich response and force compilation.
    argument.richResponse = explicit
    argument.forced = explicit
    argument.file = file.normalizedNameAndPath()?.asLocalFilePath()
    argument.projectFileName = config?.configFile?.normalizedNameAndPath()?.asLocalFilePath()

    setMacroParamsIfNeeded(argument, file)

    val command = TypeScriptCompileCommand(argument)
    val result = process.execute(command)

    val answer = result?.answer ?: return null

    return processCompileResults(answer)
  }

  /**
   * Compile whole TypeScript project.
   * @param config configuration file.
   */
  override fun compileProject(config: VirtualFile): CompletableFuture<JSLanguageServiceResultContainer>?
    = project.service<JSLanguageServiceService>().cs.async {compileProjectSuspending(config) ?: JSLanguageServiceResultContainer.empty }.asCompletableFuture()
}
