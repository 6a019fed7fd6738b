/*
 * Checks two type hooks of the web-symbols framework handler: the extra types for a value indexed
 * with a string literal, and the expected type of a property value. A registered query
 * configurator serves one js property foo of string type at locations whose text is obj or starts
 * with foo. The handler is taken from the framework handler extension list, and the configurator
 * is removed by disposing its disposable at the end.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.query.WebSymbolsQueryConfigurator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSWebSymbolsFrameworkSpecificHandlerTest {
  private class Literal(text: String) : PsiElementBase(text), JSLiteralExpression {
    override val isQuotedLiteral: Boolean get() = true
  }

  private class Reference(name: String) : PsiElementBase(name), JSReferenceExpression

  /**
   * An index access built from the qualifier, an opening bracket, a quoted literal and a closing
   * bracket.
   */
  private class Access(override val qualifier: Reference, index: String) :
    PsiElementBase(qualifier, PsiElementBase("["), Literal(index), PsiElementBase("]")), JSIndexedPropertyAccessExpression

  /**
   * A property of the given name whose value part, its last child, has the text : 1.
   */
  private class Property(name: String) : PsiElementBase(PsiElementBase(name), PsiElementBase(": 1")), JSProperty {
    override val name: String get() = children.first().text
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  private class ObjectLiteral(property: Property) : PsiElementBase(property), JSObjectLiteralExpression

  @Test
  fun `an index the symbols know adds their type, and a property expects its symbol's type`() {
    val disposable = Disposer.newDisposable()
    val stringType = JSStringType(JSTypeSource(null, true))
    ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").point.registerExtension(
      object : WebSymbolsQueryConfigurator {
        override fun getScope(location: PsiElement?, allowResolve: Boolean) = listOf(object : WebSymbolsScope {
          override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol> =
            if (qualifiedKind == WebSymbol.JS_PROPERTIES && location?.text?.let { it == "obj" || it.startsWith("foo") } == true)
              listOf(object : WebSymbol {
                override val namespace = "js"
                override val kind = "properties"
                override val name = "foo"
                override val type = stringType
              })
            else emptyList()
        })
      }, disposable)
    val handler = JSFrameworkSpecificHandler.EP_NAME.extensionList.single { it is JSWebSymbolsFrameworkSpecificHandler }
    val types = listOf("\"foo\"", "\"baz\"").map { index ->
      val obj = Reference("obj").also { Access(it, index) }
      // The same reference is passed for both element arguments, and each added type is compared
      // by its text.
      handler.getAdditionalTypes(obj, obj, JSEvaluateContext(null)).map { it.getTypeText() }
    }
    // Indexing with foo adds a record type printed as {foo}. baz, which no symbol knows, adds
    // nothing.
    assertEquals(listOf(listOf("{foo}"), emptyList<String>()), types)
    // The value part of foo: 1, whose parent is the property, itself inside an object literal.
    val value = Property("foo").also { ObjectLiteral(it) }.children.last()
    // The expected type of that value is the string type the foo symbol declares.
    assertEquals(stringType, handler.findExpectedType(value, value.parent, JSExpectedTypeKind.EXPECTED))
    Disposer.dispose(disposable)
  }
}
