// Stand-in for the JavaScript plugin's sets of node types shared by its dialects.
package com.intellij.lang.javascript

import com.intellij.psi.tree.TokenSet

/**
 * Groups node types across dialects, so one TokenSet test covers plain and stub forms together.
 */
object JSExtendedLanguagesTokenSetProvider {
  /**
   * CLASSES also counts TypeScript interfaces and enums, so a class test matches them too.
   */
  @JvmField val CLASSES: TokenSet = TokenSet.create(JSElementTypes.CLASS, JSStubElementTypes.CLASS, JSStubElementTypes.TYPESCRIPT_CLASS, JSStubElementTypes.TYPESCRIPT_INTERFACE, JSStubElementTypes.TYPESCRIPT_ENUM)
  @JvmField val VARIABLES: TokenSet = TokenSet.create(JSStubElementTypes.VARIABLE, JSStubElementTypes.FORMAL_PARAMETER, JSElementTypes.FIELD)
  /**
   * MODULES feeds SCOPE_ELEMENTS, which makes TypeScript module nodes open a scope of their own.
   */
  @JvmField val MODULES: TokenSet = TokenSet.create(JSStubElementTypes.TYPESCRIPT_MODULE)
  /** The nodes that open a scope of their own. */
  @JvmField val SCOPE_ELEMENTS: TokenSet = TokenSet.orSet(JSElementTypes.FUNCTION_DECLARATIONS, JSElementTypes.FUNCTION_EXPRESSIONS, CLASSES, MODULES)
  /**
   * EXPRESSIONS lists the function expression from JSStubElementTypes, not
   * JSElementTypes.FUNCTION_EXPRESSION, so only the former counts as an expression here.
   */
  @JvmField val EXPRESSIONS: TokenSet = TokenSet.create(JSElementTypes.REFERENCE_EXPRESSION,
    JSElementTypes.BINARY_EXPRESSION, JSElementTypes.PARENTHESIZED_EXPRESSION, JSStubElementTypes.LITERAL_EXPRESSION, JSStubElementTypes.CALL_EXPRESSION,
    JSStubElementTypes.OBJECT_LITERAL_EXPRESSION, JSStubElementTypes.ARRAY_LITERAL_EXPRESSION, JSStubElementTypes.FUNCTION_EXPRESSION, JSStubElementTypes.ASSIGNMENT_EXPRESSION)
}
