package com.intellij.ml.llm.completion.cloud

import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

/** The file's path relative to its project, as it may be sent. */
fun PsiFile.projectFilePath(): PStringEx = CloudPrivacyImpl.toPString(this, project)

/**
 * The same for a file without PSI; [project] decides what the path is relative to.
 */
fun VirtualFile.projectFilePath(project: Project): PStringEx = CloudPrivacyImpl.toPString(this, project)
