package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

/** The missed-import entries of the compile scope, which an update sent to the service makes stale; no job reads them, so none are kept. */
class TypeScriptMissedImportsEntries {
  fun updateSuspending(serviceObject: JSLanguageServiceObject, scope: GlobalSearchScope, project: Project, info: LanguageServiceInfo?) {
  }
}
