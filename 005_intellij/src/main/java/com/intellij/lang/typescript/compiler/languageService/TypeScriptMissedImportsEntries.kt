package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import java.util.concurrent.ConcurrentHashMap

/** The files of the compile scope whose missed-import entries an update sent to the service has made stale. */
class TypeScriptMissedImportsEntries {
  private val staleFiles: MutableSet<VirtualFile> = ConcurrentHashMap.newKeySet()

  fun updateSuspending(serviceObject: JSLanguageServiceObject, scope: GlobalSearchScope, project: Project, info: LanguageServiceInfo?) {
    when (serviceObject) {
      is TypeScriptCommandSetRequest -> serviceObject.nestedRequests.keys.forEach { updateSuspending(it, scope, project, info) }
      is TypeScriptFileObject -> serviceObject.file?.let { LocalFileSystem.getInstance().findFileByPath(it.path) }
        ?.takeIf { scope.contains(it) }?.let { staleFiles.add(it) }
    }
  }
}
