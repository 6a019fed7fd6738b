// Stand-in for the host platform's LSP server description of one server for the whole project (its folder the root).
package com.intellij.platform.lsp.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil

abstract class ProjectWideLspServerDescriptor(project: Project, presentableName: String) :
  LspServerDescriptor(project, presentableName, *listOfNotNull(ProjectUtil.guessProjectDir(project)).toTypedArray())
