// Stand-in for the host platform's file-status colours of navigation targets: the stand-in has no version control,
// so no file has a status colour.
package com.intellij.codeInsight.navigation

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

fun fileStatusAttributes(project: Project, file: VirtualFile): TextAttributes? = null
