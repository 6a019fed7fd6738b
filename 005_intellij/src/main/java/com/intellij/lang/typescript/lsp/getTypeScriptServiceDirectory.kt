package com.intellij.lang.typescript.lsp

import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.project.Project

/** The lib folder of the TypeScript package the services run. */
fun getTypeScriptServiceDirectory(project: Project): String = TypeScriptServiceDirectoryWatcher.getService(project).defaultServicePath
