/*
 * Checks local name resolution in a parsed JavaScript file. Two ES6 classes are lexed and parsed
 * with PsiBuilderImpl, and the built tree is wrapped in a JSFileImpl. A reference list found in
 * that tree is the place names are looked up from. Shape resolves to its class declaration in the
 * same file, while an undeclared name and a dotted name resolve to null.
 */
package com.intellij.lang.javascript.psi.util

import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSStubBasedPsiTreeUtilTest {
  @Test
  fun `a name used in a file resolves to its declaration there, a dotted or undeclared name to nothing`() {
    val text = "class Shape { }\nclass Square extends Shape { }\n"
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("lookup").toString())!!
    // The builder holds the token stream that parseJS consumes; the file below takes its tree from
    // builder.treeBuilt, so parsing has to run first.
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX), text)
    JavaScriptParser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder).parseJS(JSFileElementType.create(JavaScriptSupportLoader.ECMA_SCRIPT_6))
    val file = JSFileImpl(project, LightVirtualFile("a.js", text), JavaScriptSupportLoader.ECMA_SCRIPT_6, builder.treeBuilt as TreeElement)
    // The first JSReferenceList the traverser meets is used as the place the name is looked up
    // from.
    val use = SyntaxTraverser.psiTraverser(file).filter(JSReferenceList::class.java).first()
    val found = JSStubBasedPsiTreeUtil.resolveLocally("Shape", use)
    // The type is checked before the cast below, so a miss fails this assertion rather than
    // throwing a cast exception.
    assertTrue(found is JSClass)
    assertEquals("Shape", (found as JSNamedElement).name)
    assertNull(JSStubBasedPsiTreeUtil.resolveLocally("Circle", use))
    // A qualified name is not split into parts: Shape.size yields null even though Shape is
    // declared.
    assertNull(JSStubBasedPsiTreeUtil.resolveLocally("Shape.size", use))
  }
}
