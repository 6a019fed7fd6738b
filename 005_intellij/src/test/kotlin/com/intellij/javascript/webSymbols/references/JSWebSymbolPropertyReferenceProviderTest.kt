/*
 * Checks the two reference providers that map a property in an object literal, and a reference
 * expression, to web symbols, and where in each element the symbol's name starts. A query
 * configurator registered under a disposable serves a js property foo at object literals and Obj
 * values, and a js symbol bar at references. Each provider is found by the host element class
 * recorded with its extension.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.query.WebSymbolsQueryConfigurator
import com.intellij.webSymbols.references.PsiWebSymbolReferenceProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSWebSymbolPropertyReferenceProviderTest {
  /**
   * A name token typed as a string literal when its text starts with a double quote, and as an
   * identifier otherwise.
   */
  private class Name(text: String) : PsiElementBase(text), ASTNode {
    override val elementType = if (text.startsWith("\"")) JSTokenTypes.STRING_LITERAL else JSTokenTypes.IDENTIFIER
  }

  /**
   * A property made of its name token and a value part. Its name is the token text with
   * surrounding quotes trimmed, so "foo" and foo both give foo.
   */
  private class Property(nameText: String) : PsiElementBase(Name(nameText), PsiElementBase(": 1")), JSProperty {
    override val name: String get() = getNameIdentifier().text.trim('"')
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  private class ObjectLiteral(vararg properties: Property) : PsiElementBase(*properties), JSObjectLiteralExpression

  /**
   * A reference whose qualifier is its first child when that child is a JS expression, such as
   * Obj, and null otherwise.
   */
  private class Reference(vararg parts: PsiElementBase) : PsiElementBase(*parts), JSReferenceExpression {
    override val qualifier: JSExpression? get() = children.firstOrNull() as? JSExpression
  }

  private class Obj : PsiElementBase("obj"), JSExpression

  /**
   * Pairs each registered extension with its attributes and returns the one whose hostElementClass
   * attribute equals the given class name. single throws when none or more than one match.
   */
  @Suppress("UNCHECKED_CAST")
  private fun <T : PsiElement> provider(host: Class<T>): PsiWebSymbolReferenceProvider<T> {
    val point = ExtensionPointName<PsiWebSymbolReferenceProvider<T>>("com.intellij.webSymbols.psiReferenceProvider").point
    return point.attributeList.zip(point.extensionList).single { it.first.first["hostElementClass"] == host.name }.second
  }

  @Test
  fun `a literal's property and a reference name the symbols of their places`() {
    val disposable = Disposer.newDisposable()
    ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").point.registerExtension(
      object : WebSymbolsQueryConfigurator {
        override fun getScope(location: PsiElement?, allowResolve: Boolean) = listOf(object : WebSymbolsScope {
          override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol> = when {
            // Properties are offered at an object literal or an Obj, plain symbols at a reference,
            // and nothing elsewhere.
            qualifiedKind == WebSymbol.JS_PROPERTIES && (location is ObjectLiteral || location is Obj) -> listOf(symbol(qualifiedKind, "foo"))
            qualifiedKind == WebSymbol.JS_SYMBOLS && location is Reference -> listOf(symbol(qualifiedKind, "bar"))
            else -> emptyList()
          }
        })
      }, disposable)
    val properties = provider(JSProperty::class.java)
    val quoted = Property("\"foo\"")
    // Built only so that both properties get it as parent; the test reaches it through
    // quoted.parent.
    ObjectLiteral(quoted, Property("baz"))
    // The quoted foo resolves, while baz is not served and gives null.
    assertEquals(listOf("js/properties/foo", null), quoted.parent!!.children.map { properties.getReferencedSymbol(it as JSProperty)?.text() })
    // The name starts at offset 1, just after the opening quote of "foo".
    assertEquals(1, properties.getReferencedSymbolNameOffset(quoted))
    val references = provider(JSReferenceExpression::class.java)
    // obj.foo is built from three children, so foo begins at offset 4: three characters of obj
    // plus the dot.
    val qualified = Reference(Obj(), PsiElementBase("."), PsiElementBase("foo"))
    // A qualified foo resolves as a property of obj and an unqualified bar as a symbol. An
    // unqualified foo finds nothing, since a reference location is served only bar.
    assertEquals(listOf("js/properties/foo", "js/symbols/bar", null),
                 listOf(qualified, Reference(PsiElementBase("bar")), Reference(PsiElementBase("foo"))).map { references.getReferencedSymbol(it)?.text() })
    assertEquals(4, references.getReferencedSymbolNameOffset(qualified))
    Disposer.dispose(disposable)
  }

  /**
   * Prints a symbol as namespace/kind/name so results compare as strings.
   */
  private fun WebSymbol.text() = "$namespace/$kind/$name"

  /**
   * A symbol in the namespace and kind of the given qualified kind, with the given name.
   */
  private fun symbol(qualifiedKind: WebSymbolQualifiedKind, symbolName: String) = object : WebSymbol {
    override val namespace = qualifiedKind.namespace
    override val kind = qualifiedKind.kind
    override val name = symbolName
  }
}
