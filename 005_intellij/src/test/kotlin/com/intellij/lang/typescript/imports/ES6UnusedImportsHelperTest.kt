package com.intellij.lang.typescript.imports

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ES6UnusedImportsHelperTest {
  @Test
  fun `the names nothing in the parsed file refers to are the unused ones, an alias judged by its own name`() {
    val dir = Files.createTempDirectory("imports")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val path = Files.writeString(dir.resolve("a.js"), "import {alpha, beta as b2, gamma} from './m';\nimport Def from './d';\nimport './side';\n" +
                                                      "// noinspection ES6UnusedImports\nimport {f} from './m';\nalpha(b2);\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!)!!
    val infos = SyntaxTraverser.psiTraverser(file).filter(ES6ImportDeclaration::class.java).map { ES6UnusedImportsHelper.getInfo(it) }.toList()
    // The first import leaves only gamma unused; beta is imported as b2, which is used, so the
    // alias is what counts. Def is the second import's only name, and the side-effect import has
    // none.
    assertEquals(listOf(listOf("gamma"), listOf("Def"), emptyList()), infos.take(3).map { info -> (info.unusedBindings + info.unusedSpecifiers).map { it.text } })
    // Only the default import is wholly unused; an import with no names is not reported as unused.
    assertEquals(listOf(false, true, false), infos.take(3).map { it.isAllUnused })
    assertEquals(listOf(false, false, false, true), SyntaxTraverser.psiTraverser(file).filter(ES6ImportDeclaration::class.java).map { ES6UnusedImportsHelper.isES6SuppressedUnused(it) }.toList())
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
