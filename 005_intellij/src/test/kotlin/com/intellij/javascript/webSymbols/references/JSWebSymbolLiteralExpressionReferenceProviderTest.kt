/*
 * Checks how the reference provider for JavaScript literal expressions resolves a quoted string
 * used as an index, as in obj["foo"], to a web symbol for a property of the indexed value. Both
 * tests register a query configurator under a fresh disposable, pick the provider out of the
 * extension list, build the index access around a literal and compare what the provider returns.
 * Disposing the disposable unregisters the configurator again. The first test serves a fixed
 * property from the scope; the second serves a property declaration whose JavaScript type decides
 * which names are found.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.javascript.webSymbols.symbols.JSPropertySymbol
import com.intellij.javascript.webSymbols.symbols.asWebSymbol
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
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

class JSWebSymbolLiteralExpressionReferenceProviderTest {
  /**
   * A literal element whose text is the given string with its quotes, and which always reports
   * itself as quoted.
   */
  private class Literal(text: String) : PsiElementBase(text), JSLiteralExpression {
    override val isQuotedLiteral: Boolean get() = true
  }

  /**
   * An index access with the literal under it and the given qualifier, which may be null.
   */
  private class Access(override val qualifier: JSExpression?, literal: Literal) : PsiElementBase(literal), JSIndexedPropertyAccessExpression

  /**
   * The indexed value. Both configurators answer only for locations of this class.
   */
  private class Obj : PsiElementBase("obj"), JSExpression

  @Test
  fun `an indexed literal names a property of the qualifier`() {
    val disposable = Disposer.newDisposable()
    // Offers one js property named foo, and only when asked at an Obj location for properties.
    // Every other location or kind gets an empty list.
    ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").point.registerExtension(
      object : WebSymbolsQueryConfigurator {
        override fun getScope(location: PsiElement?, allowResolve: Boolean) = listOf(object : WebSymbolsScope {
          override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol> =
            if (location is Obj && qualifiedKind == WebSymbol.JS_PROPERTIES) listOf(object : WebSymbol {
              override val namespace = "js"
              override val kind = "properties"
              override val name = "foo"
            })
            else emptyList()
        })
      }, disposable)
    @Suppress("UNCHECKED_CAST")
    val provider = ExtensionPointName<PsiWebSymbolReferenceProvider<*>>("com.intellij.webSymbols.psiReferenceProvider").extensionList
      .single { it is JSWebSymbolLiteralExpressionReferenceProvider } as PsiWebSymbolReferenceProvider<JSLiteralExpression>
    // Three cases: a served name on an Obj, an unserved name on an Obj, and a served name with no
    // qualifier.
    val names = listOf(Obj() to "\"foo\"", Obj() to "\"baz\"", null to "\"foo\"").map { (qualifier, text) ->
      val literal = Literal(text)
      // Built only so that the literal has an access as its parent; the object itself is not kept.
      Access(qualifier, literal)
      provider.getReferencedSymbol(literal)?.let { "${it.namespace}/${it.kind}/${it.name}" }
    }
    // Only foo on an Obj resolves. baz is not served, and a missing qualifier gives null even for
    // foo.
    assertEquals(listOf("js/properties/foo", null, null), names)
    Disposer.dispose(disposable)
  }

  /**
   * A property declaration whose name is its text, obj, and whose JavaScript type is the one
   * given, which may be null.
   */
  private class TypedProperty(private val type: JSType?) : PsiElementBase("obj"), JSProperty, JSTypeOwner {
    override val name: String get() = text
    override fun getNameIdentifier(): PsiElement = this
    override fun getJSType(): JSType? = type
  }

  @Test
  fun `an indexed literal names a property of the type of the qualifier's declaration`() {
    val source = JSTypeSource.EMPTY
    // typed declares a record type with a single number property foo; untyped has no type at all.
    val declarations = mapOf("typed" to TypedProperty(JSRecordTypeImpl(source, listOf(PropertySignatureImpl("foo", JSNumberType(source), false, false)))),
                             "untyped" to TypedProperty(null))
    val names = declarations.mapValues { (_, declaration) ->
      val disposable = Disposer.newDisposable()
      ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").point.registerExtension(
        object : WebSymbolsQueryConfigurator {
          // The scope holds the declaration as a symbol, and only for Obj locations; elsewhere the
          // list is empty.
          override fun getScope(location: PsiElement?, allowResolve: Boolean) = listOfNotNull(declaration.asWebSymbol().takeIf { location is Obj })
        }, disposable)
      val provider = ExtensionPointName<PsiWebSymbolReferenceProvider<*>>("com.intellij.webSymbols.psiReferenceProvider").extensionList
        .single { it is JSWebSymbolLiteralExpressionReferenceProvider } as PsiWebSymbolReferenceProvider<JSLiteralExpression>
      // Looks up foo and baz on an Obj. Each resolved property is printed as name and type text,
      // with null when the type is unknown.
      listOf("\"foo\"", "\"baz\"").map { text ->
        val literal = Literal(text)
        Access(Obj(), literal)
        (provider.getReferencedSymbol(literal) as JSPropertySymbol?)?.let { "${it.name}: ${(it.type as JSType?)?.getTypeText()}" }
      }.also { Disposer.dispose(disposable) }
    }
    // a declared type gives its own properties only; an unknown type any name
    assertEquals(mapOf("typed" to listOf("foo: number", null), "untyped" to listOf("foo: null", "baz: null")), names)
  }
}
