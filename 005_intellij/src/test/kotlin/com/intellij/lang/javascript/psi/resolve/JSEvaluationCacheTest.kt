/*
 * Checks that a literal's type is read from its text (quoted gives string, digits give number, a
 * bare word gives no type) and that JSEvaluationCache.getElementType keeps one result per element
 * and context. Results are compared by identity across a repeated call, a changed context and a
 * PSI change.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSEvaluationCacheTest {
  private class Literal(text: String) : PsiElementBase(text), JSLiteralExpression {
    /**
     * A literal counts as quoted when its text starts with a double quote, so "x" is quoted and 42
     * and x are not.
     */
    override val isQuotedLiteral: Boolean get() = text.startsWith("\"")
  }

  @Test
  fun `an element's type is read from its code and kept per context until the PSI changes`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("types").toString())!!
    val string = Literal("\"x\"")
    val number = Literal("42")
    val word = Literal("x")
    val file = PsiFileBase(project, LightVirtualFile("a.js", ""), PlainTextLanguage.INSTANCE, string, number, word)
    // The word x is neither quoted nor numeric, so no type comes back and ?. turns that into null.
    assertEquals(listOf("string", "number", null), listOf(string, number, word).map { JSEvaluationCache.getTypeFromEvaluator(it)?.getTypeText() })
    val context = JSEvaluateContext(file, false, true)
    val first = JSEvaluationCache.getElementType(number, context)
    // assertSame checks identity: a second lookup with the same context must return the stored
    // object, not an equal new one.
    assertSame(first, JSEvaluationCache.getElementType(number, context))
    // A copy that differs only in isForcedTypeScript is another context, so it gets its own entry.
    assertNotSame(first, JSEvaluationCache.getElementType(number, context.copy(isForcedTypeScript = true)))
    // Raising the global modification count drops stored entries, so the same context then yields
    // a new object.
    PsiModificationTracker.incModificationCount()
    assertNotSame(first, JSEvaluationCache.getElementType(number, context))
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
