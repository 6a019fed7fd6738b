/*
 * Checks completion of JSDoc block tag names from web symbols. A query configurator registered
 * under a disposable offers three block tags. A hand-built file holds one tag whose name element
 * reads "@ret", and the provider runs at the end of that name. Only tags that start with the typed
 * text are offered. The provider's shared returnTag reads "returns" after completion and changes
 * to the return tag that gets inserted, so it is reset before the project and the extension are
 * released.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSDocTokenTypes
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_BLOCK_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.query.WebSymbolsQueryConfigurator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSDocTagWebSymbolsCompletionProviderTest {
  /**
   * A leaf whose AST element type is the JSDoc tag-name token.
   */
  private class TagName(text: String) : PsiElementBase(text), ASTNode {
    override val elementType = JSDocTokenTypes.DOC_TAG_NAME
  }

  /**
   * The tag holds its name as its only child.
   */
  private class Tag(name: TagName) : PsiElementBase(name), JSDocTag

  @Test
  fun `completing @ret offers return and returns and remembers the one picked`() {
    val disposable = Disposer.newDisposable()
    ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").point.registerExtension(
      object : WebSymbolsQueryConfigurator {
        override fun getScope(location: PsiElement?, allowResolve: Boolean) = listOf(object : WebSymbolsScope {
          // Only the block tag kind yields symbols; any other kind queried gets an empty list.
          override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol> =
            if (qualifiedKind != JSDOC_BLOCK_TAGS) emptyList()
            else listOf("param", "return", "returns").map { tag ->
              object : WebSymbol {
                override val namespace = "js"
                override val kind = qualifiedKind.kind
                override val name = tag
              }
            }
        })
      }, disposable)
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("jsdoc").toString())!!
    val name = TagName("@ret")
    val file = PsiFileBase(project, LightVirtualFile("a.js", "@ret"), PlainTextLanguage.INSTANCE, Tag(name))
    val result = CompletionResultSet("")
    // Offset 4 is the end of "@ret", so all of the name is the typed prefix, and "param" does not
    // match.
    JSDocTagWebSymbolsCompletionProvider().addCompletions(CompletionParameters(name, file, 4), result)
    assertEquals(listOf("return", "returns"), result.elements.map { it.lookupString })
    assertEquals("returns", JSDocTagWebSymbolsCompletionProvider.returnTag)
    // Inserting the first element over offsets 1 to 4, the name after "@", records "return" as the
    // tag picked.
    result.elements.first().handleInsert(InsertionContext(file, 1, 4))
    assertEquals("return", JSDocTagWebSymbolsCompletionProvider.returnTag)
    // returnTag outlives this test, so it is reset here.
    JSDocTagWebSymbolsCompletionProvider.clearReturnTag()
    ProjectManager.getInstance().closeAndDispose(project)
    Disposer.dispose(disposable)
  }
}
