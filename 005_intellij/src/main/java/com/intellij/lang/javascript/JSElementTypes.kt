// Stand-in for the JavaScript plugin's node types of the trees its parser builds.
package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

/**
 * Node types of the parse tree; the three sets at the end each put a plain type from here with
 * types from JSStubElementTypes, so one set test matches either form.
 */
object JSElementTypes {
  /**
   * FUNCTION_DECLARATION and FUNCTION_EXPRESSION are the plain members of FUNCTION_DECLARATIONS
   * and FUNCTION_EXPRESSIONS below.
   */
  @JvmField val FUNCTION_DECLARATION = IElementType("FUNCTION_DECLARATION")
  @JvmField val FUNCTION_EXPRESSION = IElementType("FUNCTION_EXPRESSION")
  @JvmField val PARAMETER_LIST = IElementType("PARAMETER_LIST")
  @JvmField val BLOCK_STATEMENT = IElementType("BLOCK_STATEMENT")
  @JvmField val RETURN_STATEMENT = IElementType("RETURN_STATEMENT")
  @JvmField val VAR_STATEMENT = IElementType("VAR_STATEMENT")
  @JvmField val EXPRESSION_STATEMENT = IElementType("EXPRESSION_STATEMENT")
  @JvmField val REFERENCE_EXPRESSION = IElementType("REFERENCE_EXPRESSION")
  @JvmField val BINARY_EXPRESSION = IElementType("BINARY_EXPRESSION")
  @JvmField val ARGUMENT_LIST = IElementType("ARGUMENT_LIST")
  @JvmField val PARENTHESIZED_EXPRESSION = IElementType("PARENTHESIZED_EXPRESSION")
  @JvmField val XML_LITERAL_EXPRESSION = IElementType("XML_LITERAL_EXPRESSION")
  /**
   * CLASS joins the CLASSES set in JSExtendedLanguagesTokenSetProvider.
   */
  @JvmField val CLASS = IElementType("CLASS")
  @JvmField val EXTENDS_LIST = IElementType("EXTENDS_LIST")
  @JvmField val FIELD_STATEMENT = IElementType("FIELD_STATEMENT")
  /**
   * FIELD joins the VARIABLES set in JSExtendedLanguagesTokenSetProvider, next to variables and
   * formal parameters.
   */
  @JvmField val FIELD = IElementType("FIELD")
  @JvmField val IF_STATEMENT = IElementType("IF_STATEMENT")
  @JvmField val PREFIX_EXPRESSION = IElementType("PREFIX_EXPRESSION")
  @JvmField val POSTFIX_EXPRESSION = IElementType("POSTFIX_EXPRESSION")
  @JvmField val CONDITIONAL_EXPRESSION = IElementType("CONDITIONAL_EXPRESSION")
  @JvmField val INDEXED_PROPERTY_ACCESS_EXPRESSION = IElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION")
  @JvmField val ERROR_ELEMENT = IElementType("ERROR_ELEMENT")
  @JvmField val GENERIC_SIGNATURE = IElementType("GENERIC_SIGNATURE")
  @JvmField val NAMED_EXPORTS = IElementType("NAMED_EXPORTS")
  /**
   * PROPERTIES has no plain type from this object; all three of its members come from
   * JSStubElementTypes.
   */
  @JvmField val PROPERTIES: TokenSet = TokenSet.create(JSStubElementTypes.PROPERTY, JSStubElementTypes.FUNCTION_PROPERTY, JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY)
  /**
   * A test against FUNCTION_DECLARATIONS matches this object's FUNCTION_DECLARATION as well as the
   * JSStubElementTypes declaration and TypeScript function types.
   */
  @JvmField val FUNCTION_DECLARATIONS: TokenSet = TokenSet.create(FUNCTION_DECLARATION, JSStubElementTypes.FUNCTION_DECLARATION, JSStubElementTypes.TYPESCRIPT_FUNCTION)
  /**
   * Likewise for function expressions; SCOPE_ELEMENTS in JSExtendedLanguagesTokenSetProvider
   * unions this set with FUNCTION_DECLARATIONS.
   */
  @JvmField val FUNCTION_EXPRESSIONS: TokenSet = TokenSet.create(FUNCTION_EXPRESSION, JSStubElementTypes.FUNCTION_EXPRESSION, JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION)
}
