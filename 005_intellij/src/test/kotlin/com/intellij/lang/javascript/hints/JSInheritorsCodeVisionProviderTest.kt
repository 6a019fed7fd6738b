/*
 * Checks the inheritors code vision provider against a hand-built tree instead of parsed source.
 * The fake class declarations name their superclasses as strings, and the fake members carry only
 * a name. The provider is picked out of the registered daemon-bound providers and asked for a hint
 * on classes and members. Shape counts both Base and the indirect subclass Square, its interface
 * member counts implementations, and a class member counts overrides.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSInheritorsCodeVisionProviderTest {
  /**
   * The only child is the name element, which getNameIdentifier returns.
   */
  private class Member(override val name: String) : PsiElementBase(PsiElementBase(name)), JSPsiElementBase {
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  /**
   * The name element is the first child and the members follow it, so children[1] is a class's
   * first member.
   */
  private class ClassDecl(override val name: String, override val isInterface: Boolean, override val superClassNames: List<String>,
                          vararg members: Member) : PsiElementBase(PsiElementBase(name), *members), JSClass {
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  @Test
  fun `classes count their inheritors, interface members their implementations, class members their overrides`() {
    val provider = ExtensionPointName<CodeVisionProviderBase>("com.intellij.codeInsight.daemonBoundCodeVisionProvider").extensionList
      .single { it is JSInheritorsCodeVisionProvider }
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("vision").toString())!!
    val shape = ClassDecl("Shape", true, emptyList(), Member("area"))
    val base = ClassDecl("Base", false, listOf("Shape"), Member("area"))
    val square = ClassDecl("Square", false, listOf("Base"), Member("area"))
    val file = PsiFileBase(project, LightVirtualFile("shapes.ts", ""), PlainTextLanguage.INSTANCE, shape, base, square)
    val hints = listOf(shape, shape.children[1], base, base.children[1], square).map { provider.getVisionInfo(it, file)?.text }
    // Square has no subclasses, so it gets no hint at all (null) rather than a zero count.
    assertEquals(listOf("2 inheritors", "2 implementations", "1 inheritor", "1 override", null), hints)
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
