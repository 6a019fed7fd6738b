package com.intellij.lang.typescript.imports

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ES6UnusedImportsHelperTest {
  private class Use(name: String, private val target: PsiElement) : PsiElementBase(name), JSReferenceExpression {
    override val references: Array<PsiReference> get() = arrayOf(object : PsiReference { override fun resolve() = target })
  }

  private class Specifier(name: String, vararg alias: Alias) : PsiElementBase(PsiElementBase(name), *alias), ES6ImportSpecifier {
    override val declaration: ES6ImportDeclaration? get() = parent as? ES6ImportDeclaration
  }

  private class Alias(override val name: String) : PsiElementBase(" as $name"), ES6ImportSpecifierAlias

  private class Binding(override val name: String) : PsiElementBase(name), ES6ImportedBinding

  private class From : PsiElementBase("from \"m\""), ES6FromClause {
    override fun resolveReferencedElements(): Collection<PsiElement> = emptyList()
  }

  private class Import(vararg parts: PsiElementBase) : PsiElementBase(*parts, From()), ES6ImportDeclaration {
    override val fromClause: ES6FromClause? get() = children.filterIsInstance<ES6FromClause>().firstOrNull()
  }

  @Test
  fun `the names nothing in the file refers to are the unused ones, an alias judged by its own name`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("imports").toString())!!
    val used = Specifier("a")
    val aliasUsed = Alias("x")
    val binding = Binding("D")
    val declaration = Import(binding, used, Specifier("b"), Specifier("c", aliasUsed), Specifier("e", Alias("y")))
    val suppressed = Import(Specifier("f"))
    object : PsiFileBase(project, LightVirtualFile("a.js", ""), PlainTextLanguage.INSTANCE, declaration,
                         PsiElementBase("// noinspection ES6UnusedImports"), suppressed, Use("a", used), Use("x", aliasUsed)), JSFile {}
    val info = ES6UnusedImportsHelper.getInfo(declaration)
    assertEquals(listOf("D") to listOf("b", "e as y"), info.unusedBindings.map { it.text } to info.unusedSpecifiers.map { it.text }.sorted())
    assertEquals(listOf(false, true), listOf(declaration, suppressed).map { ES6UnusedImportsHelper.isES6SuppressedUnused(it) })
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
