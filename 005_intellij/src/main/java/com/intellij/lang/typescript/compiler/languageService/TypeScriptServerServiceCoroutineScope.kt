package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/** The project's scope for the TypeScript service's own work: cancelled when the project closes. */
@Service(Service.Level.PROJECT)
class TypeScriptServerServiceCoroutineScope(val cs: CoroutineScope)
