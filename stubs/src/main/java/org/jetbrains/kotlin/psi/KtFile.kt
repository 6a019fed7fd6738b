// Stand-in for the Kotlin plugin's file: the tree the Kotlin parser stand-in builds.
package org.jetbrains.kotlin.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiElementBase
import org.jetbrains.kotlin.idea.KotlinLanguage

class KtFile(project: Project, file: VirtualFile, vararg children: PsiElementBase) : PsiFileBase(project, file, KotlinLanguage.INSTANCE, *children), KtElement
