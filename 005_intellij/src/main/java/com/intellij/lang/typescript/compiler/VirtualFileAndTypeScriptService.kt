package com.intellij.lang.typescript.compiler

import com.intellij.openapi.vfs.VirtualFile

/** A file (the host file for an injected one) and the TypeScript service that serves it. */
data class VirtualFileAndTypeScriptService(val virtualFile: VirtualFile, val service: TypeScriptService)
