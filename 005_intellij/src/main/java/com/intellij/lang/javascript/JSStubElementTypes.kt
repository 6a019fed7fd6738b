/*
 * Holds one shared instance of each stub-backed element type for JavaScript, TypeScript, ES6
 * module, decorator and embedded-content trees, plus two token sets built from some of them. Every
 * instance is created once, when the companion object initializes, and is then read through static
 * fields. Parsers, stub builders and PSI code therefore all compare nodes against the same
 * objects. The properties initialize top to bottom, so any value that reads other fields, such as
 * the two token sets, must be declared below the fields it reads. Most entries pair a stub class
 * with a PSI class, so nodes of that type can be written to stubs and rebuilt from them.
 */
package com.intellij.lang.javascript

import com.intellij.lang.ASTNode
import com.intellij.lang.actionscript.ActionScriptStubElementTypes
import com.intellij.lang.ecmascript6.psi.stubs.ES6ReferenceListStub
import com.intellij.lang.ecmascript6.types.ES6ClassElementType
import com.intellij.lang.ecmascript6.types.ES6ClassExpressionElementType
import com.intellij.lang.ecmascript6.types.ES6ComputedNameElementType
import com.intellij.lang.ecmascript6.types.ES6ExportDeclarationElementType
import com.intellij.lang.ecmascript6.types.ES6ExportDefaultAssignmentElementType
import com.intellij.lang.ecmascript6.types.ES6ExportSpecifierAliasElementType
import com.intellij.lang.ecmascript6.types.ES6ExportSpecifierElementType
import com.intellij.lang.ecmascript6.types.ES6ExportedDefaultBindingElementType
import com.intellij.lang.ecmascript6.types.ES6FieldElementType
import com.intellij.lang.ecmascript6.types.ES6FromClauseElementType
import com.intellij.lang.ecmascript6.types.ES6ImportCallElementType
import com.intellij.lang.ecmascript6.types.ES6ImportDeclarationElementType
import com.intellij.lang.ecmascript6.types.ES6ImportSpecifierAliasElementType
import com.intellij.lang.ecmascript6.types.ES6ImportSpecifierElementType
import com.intellij.lang.ecmascript6.types.ES6ImportedBindingElementType
import com.intellij.lang.ecmascript6.types.ES6NamedImportsElementType
import com.intellij.lang.ecmascript6.types.ES6NamespaceExportElementType
import com.intellij.lang.ecmascript6.types.ES6ReferenceListElementType
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSDestructuringArray
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement
import com.intellij.lang.javascript.psi.JSDestructuringElement
import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.JSDestructuringProperty
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSNewExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAsExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.impl.JSDestructuringArrayRestStub
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl
import com.intellij.lang.javascript.psi.impl.JSSpreadExpressionImpl
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.psi.stubs.ES6DecoratorStub
import com.intellij.lang.javascript.psi.stubs.JSArrayLiteralExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSAssignmentExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSAttributeListStub
import com.intellij.lang.javascript.psi.stubs.JSAttributeNameValuePairStub
import com.intellij.lang.javascript.psi.stubs.JSAttributeStub
import com.intellij.lang.javascript.psi.stubs.JSCallExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSDocCommentStub
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub
import com.intellij.lang.javascript.psi.stubs.JSImportStatementStub
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSNewExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSObjectLiteralExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSPackageStatementStub
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub
import com.intellij.lang.javascript.psi.stubs.JSParameterStub
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub
import com.intellij.lang.javascript.psi.stubs.JSReferenceListStub
import com.intellij.lang.javascript.psi.stubs.JSReturnStatementStub
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub
import com.intellij.lang.javascript.psi.stubs.JSVariableStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptAsExpressionStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptCallSignatureStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptEnumStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionSignatureStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptInterfaceStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptNewExpressionStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeAliasStub
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringArrayStubImpl
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringObjectStubImpl
import com.intellij.lang.javascript.psi.stubs.impl.JSEmbeddedContentStubImpl
import com.intellij.lang.javascript.psi.stubs.impl.JSSpreadExpressionStubImpl
import com.intellij.lang.javascript.types.ES6DecoratorDeclarationElementType
import com.intellij.lang.javascript.types.ES6DecoratorElementType
import com.intellij.lang.javascript.types.ES6FieldStatementElementType
import com.intellij.lang.javascript.types.JSArrayLiteralExpressionElementType
import com.intellij.lang.javascript.types.JSAssignmentExpressionElementType
import com.intellij.lang.javascript.types.JSAttributeElementType
import com.intellij.lang.javascript.types.JSAttributeListElementType
import com.intellij.lang.javascript.types.JSAttributeNameValuePairType
import com.intellij.lang.javascript.types.JSCallExpressionElementType
import com.intellij.lang.javascript.types.JSDefinitionExpressionElementType
import com.intellij.lang.javascript.types.JSDestructuringArrayElementType
import com.intellij.lang.javascript.types.JSDestructuringElementElementType
import com.intellij.lang.javascript.types.JSDestructuringObjectElementType
import com.intellij.lang.javascript.types.JSDestructuringParameterElementType
import com.intellij.lang.javascript.types.JSDestructuringPropertyElementType
import com.intellij.lang.javascript.types.JSDestructuringShorthandedPropertyElementType
import com.intellij.lang.javascript.types.JSDocCommentElementType
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType
import com.intellij.lang.javascript.types.JSEmbeddedExpressionElementType
import com.intellij.lang.javascript.types.JSEmptyExpressionElementType
import com.intellij.lang.javascript.types.JSFunctionElementType
import com.intellij.lang.javascript.types.JSFunctionExpressionElementType
import com.intellij.lang.javascript.types.JSFunctionPropertyElementTypeImpl
import com.intellij.lang.javascript.types.JSImportStatementElementType
import com.intellij.lang.javascript.types.JSLiteralExpressionElementTypeImpl
import com.intellij.lang.javascript.types.JSNewExpressionElementType
import com.intellij.lang.javascript.types.JSObjectLiteralExpressionElementType
import com.intellij.lang.javascript.types.JSPackageStatementElementType
import com.intellij.lang.javascript.types.JSParameterElementType
import com.intellij.lang.javascript.types.JSParameterListElementType
import com.intellij.lang.javascript.types.JSPropertyElementTypeImpl
import com.intellij.lang.javascript.types.JSReferenceListElementType
import com.intellij.lang.javascript.types.JSReferenceListMemberElementType
import com.intellij.lang.javascript.types.JSReturnStatementElementType
import com.intellij.lang.javascript.types.JSSpreadExpressionElementType
import com.intellij.lang.javascript.types.JSStaticBlockElementType
import com.intellij.lang.javascript.types.JSStringTemplateExpressionElementType
import com.intellij.lang.javascript.types.JSTagGenericArgumentsElementType
import com.intellij.lang.javascript.types.JSVarStatementElementType
import com.intellij.lang.javascript.types.JSVariableElementType
import com.intellij.lang.javascript.types.JSXmlAttributeElementType
import com.intellij.lang.javascript.types.TypeScriptAsExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptCallSignatureElementType
import com.intellij.lang.javascript.types.TypeScriptClassElementType
import com.intellij.lang.javascript.types.TypeScriptClassExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptEmbeddedContentElementType
import com.intellij.lang.javascript.types.TypeScriptEnumElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionPropertyElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionSignatureElementType
import com.intellij.lang.javascript.types.TypeScriptInterfaceElementType
import com.intellij.lang.javascript.types.TypeScriptModuleElementType
import com.intellij.lang.javascript.types.TypeScriptNewExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptTypeAliasElementType
import com.intellij.psi.PsiElement
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement
import com.intellij.psi.stubs.StubInputStream
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

import kotlin.jvm.JvmField

/**
 * The interface has no members of its own; it only carries the companion, so both Java and Kotlin
 * code reach every entry as JSStubElementTypes.NAME.
 */
interface JSStubElementTypes {
  companion object {
    /**
     * Each entry's type arguments name the stub class and the PSI class its nodes map to. The
     * declared type is all that callers see, so declaring the generic JSStubElementType rather
     * than the concrete class limits what they can call without a cast.
     */
    @JvmField
    val FUNCTION_DECLARATION: JSStubElementType<JSFunctionStub<JSFunction>, JSFunction> = JSFunctionElementType()
    @JvmField
    val PARAMETER_LIST: JSStubElementType<JSParameterListStub, JSParameterList> = JSParameterListElementType()
    @JvmField
    val FORMAL_PARAMETER: JSStubElementType<JSParameterStub, JSParameter> = JSParameterElementType()
    @JvmField
    val VARIABLE: JSStubElementType<JSVariableStub<JSVariable>, JSVariable> = JSVariableElementType()
    @JvmField
    val ATTRIBUTE: JSStubElementType<JSAttributeStub, JSAttribute> = JSAttributeElementType()
    @JvmField
    val ATTRIBUTE_NAME_VALUE_PAIR: JSStubElementType<JSAttributeNameValuePairStub, JSAttributeNameValuePair> = JSAttributeNameValuePairType()
    @JvmField
    val ATTRIBUTE_LIST: JSStubElementType<JSAttributeListStub, JSAttributeList> = JSAttributeListElementType()
    @JvmField
    val PACKAGE_STATEMENT: JSStubElementType<JSPackageStatementStub, JSPackageStatement> = JSPackageStatementElementType()
    @JvmField
    val IMPORT_STATEMENT: JSStubElementType<JSImportStatementStub, JSImportStatement> = JSImportStatementElementType()
    /**
     * EXTENDS_LIST and IMPLEMENTS_LIST are two separate instances of the same class, differing
     * only in the string passed in. This one is declared with its concrete class type, while
     * IMPLEMENTS_LIST exposes only the generic stub type.
     */
    @JvmField
    val EXTENDS_LIST: JSReferenceListElementType = JSReferenceListElementType("EXTENDS_LIST")
    @JvmField
    val EXTENDS_LIST_MEMBER: JSReferenceListMemberElementType = JSReferenceListMemberElementType()
    /**
     * A different class and instance from EXTENDS_LIST, with ES6ReferenceList PSI and
     * ES6ReferenceListStub stubs. A node carrying one of these two types never matches a check
     * against the other.
     */
    @JvmField
    val ES6_EXTENDS_LIST: JSStubElementType<ES6ReferenceListStub, ES6ReferenceList> = ES6ReferenceListElementType()
    @JvmField
    val IMPLEMENTS_LIST: JSStubElementType<JSReferenceListStub<JSReferenceList>, JSReferenceList> = JSReferenceListElementType("IMPLEMENTS_LIST")
    /**
     * The string argument repeats the field name, as it does in every other constructor here that
     * takes a single string. The class and TYPESCRIPT_CLASS_EXPRESSION are distinct from CLASS and
     * CLASS_EXPRESSION further down.
     */
    @JvmField
    val TYPESCRIPT_CLASS: TypeScriptClassElementType = TypeScriptClassElementType("TYPESCRIPT_CLASS")
    @JvmField
    val TYPESCRIPT_CLASS_EXPRESSION: TypeScriptClassExpressionElementType = TypeScriptClassExpressionElementType("TYPESCRIPT_CLASS_EXPRESSION")
    @JvmField
    val TYPESCRIPT_INTERFACE: JSStubElementType<TypeScriptInterfaceStub, TypeScriptInterface> = TypeScriptInterfaceElementType()
    @JvmField
    val TYPESCRIPT_ENUM: JSStubElementType<TypeScriptEnumStub, TypeScriptEnum> = TypeScriptEnumElementType()
    @JvmField
    val TYPESCRIPT_TYPE_ALIAS: JSStubElementType<TypeScriptTypeAliasStub, TypeScriptTypeAlias> = TypeScriptTypeAliasElementType()
    @JvmField
    val TYPESCRIPT_MODULE: JSStubElementType<TypeScriptModuleStub, TypeScriptModule> = TypeScriptModuleElementType()
    /**
     * CALL_SIGNATURE is built without a string argument, while FUNCTION_SIGNATURE just below
     * passes its own field name.
     */
    @JvmField
    val CALL_SIGNATURE: JSStubElementType<TypeScriptCallSignatureStub, TypeScriptCallSignature> =
      TypeScriptCallSignatureElementType()
    @JvmField
    val FUNCTION_SIGNATURE: JSStubElementType<TypeScriptFunctionSignatureStub, TypeScriptFunctionSignature> = TypeScriptFunctionSignatureElementType("FUNCTION_SIGNATURE")
    /**
     * A separate instance from FUNCTION_DECLARATION, with TypeScript-specific stub and PSI
     * classes. Checks against one of the two types do not match nodes of the other; the same holds
     * for TYPESCRIPT_FUNCTION_EXPRESSION versus FUNCTION_EXPRESSION.
     */
    @JvmField
    val TYPESCRIPT_FUNCTION: JSStubElementType<TypeScriptFunctionStub<TypeScriptFunction>, TypeScriptFunction> = TypeScriptFunctionElementType()
    @JvmField
    val TYPESCRIPT_FUNCTION_EXPRESSION: JSStubElementType<TypeScriptFunctionExpressionStub, TypeScriptFunctionExpression> =
      TypeScriptFunctionExpressionElementType()
    /**
     * Exposed with its concrete class, unlike FUNCTION_PROPERTY further down, which is declared
     * with a star projection.
     */
    @JvmField
    val TYPESCRIPT_FUNCTION_PROPERTY: TypeScriptFunctionPropertyElementType = TypeScriptFunctionPropertyElementType()
    /**
     * ES6_DECORATOR and ES6_DECORATOR_DECLARATION near the end are different classes and
     * instances, so each must be checked on its own.
     */
    @JvmField
    val ES6_DECORATOR: JSStubElementType<ES6DecoratorStub, ES6Decorator> = ES6DecoratorElementType()
    @JvmField
    val TYPESCRIPT_NEW_EXPRESSION: JSStubElementType<TypeScriptNewExpressionStub, TypeScriptNewExpression> =
      TypeScriptNewExpressionElementType()
    /**
     * FIELD_STATEMENT near the end uses the same JSVarStatementStub and JSVarStatement classes.
     * The stub or PSI class alone therefore cannot tell the two apart; only the element type
     * instance does.
     */
    @JvmField
    val VAR_STATEMENT: JSStubElementType<JSVarStatementStub, JSVarStatement> = JSVarStatementElementType()
    @JvmField
    val FUNCTION_EXPRESSION: JSStubElementType<JSFunctionExpressionStub<JSFunctionExpression>, JSFunctionExpression> =
      JSFunctionExpressionElementType()
    @JvmField
    val PROPERTY: JSStubElementType<JSPropertyStub, JSProperty> = JSPropertyElementTypeImpl()
    @JvmField
    val DEFINITION_EXPRESSION: JSStubElementType<JSDefinitionExpressionStub, JSDefinitionExpression> = JSDefinitionExpressionElementType()
    /**
     * STRING_TEMPLATE_EXPRESSION shares this entry's stub and PSI classes but is a different class
     * and instance. Code that handles literal expressions by element type has to test both fields.
     */
    @JvmField
    val LITERAL_EXPRESSION: JSStubElementType<JSLiteralExpressionStub, JSLiteralExpression> = JSLiteralExpressionElementTypeImpl()
    @JvmField
    val STRING_TEMPLATE_EXPRESSION: JSStubElementType<JSLiteralExpressionStub, JSLiteralExpression> = JSStringTemplateExpressionElementType()
    @JvmField
    val DOC_COMMENT: JSStubElementType<JSDocCommentStub, JSDocComment> = JSDocCommentElementType()
    @JvmField
    val CALL_EXPRESSION: JSStubElementType<JSCallExpressionStub, JSCallExpression> = JSCallExpressionElementType()
    @JvmField
    val NEW_EXPRESSION: JSStubElementType<JSNewExpressionStub<JSNewExpression>, JSNewExpression> =
      JSNewExpressionElementType()
    @JvmField
    val OBJECT_LITERAL_EXPRESSION: JSStubElementType<JSObjectLiteralExpressionStub, JSObjectLiteralExpression> = JSObjectLiteralExpressionElementType()
    @JvmField
    val ARRAY_LITERAL_EXPRESSION: JSStubElementType<JSArrayLiteralExpressionStub, JSArrayLiteralExpression> = JSArrayLiteralExpressionElementType()
    @JvmField
    val ASSIGNMENT_EXPRESSION: JSStubElementType<JSAssignmentExpressionStub, JSAssignmentExpression> =
      JSAssignmentExpressionElementType()
    @JvmField
    val RETURN_STATEMENT: JSStubElementType<JSReturnStatementStub, JSReturnStatement> = JSReturnStatementElementType()

    /**
     * The PSI type argument is written out explicitly on both the declared type and the
     * constructor, fixing it to JSDestructuringElement.
     */
    @JvmField
    val DESTRUCTURING_ELEMENT: JSDestructuringElementElementType<JSDestructuringElement> = JSDestructuringElementElementType<JSDestructuringElement>()

    /**
     * DESTRUCTURING_OBJECT and DESTRUCTURING_ARRAY name concrete stub implementation classes as
     * their stub type, not stub interfaces.
     */
    @JvmField
    val DESTRUCTURING_OBJECT: JSStubElementType<JSDestructuringObjectStubImpl, JSDestructuringObject> = JSDestructuringObjectElementType()

    @JvmField
    val DESTRUCTURING_ARRAY: JSStubElementType<JSDestructuringArrayStubImpl, JSDestructuringArray> = JSDestructuringArrayElementType()

    @JvmField
    val DESTRUCTURING_ARRAY_REST: JSStubElementType<JSDestructuringArrayRestStub, JSDestructuringArrayRestElement> =
      JSDestructuringArrayRestElementType()

    /**
     * Uses the generic JSStubElement as its stub type instead of a dedicated stub class, as does
     * the shorthanded variant below. Both fields feed DESTRUCTURING_PROPERTIES, so both must stay
     * declared above it.
     */
    @JvmField
    val DESTRUCTURING_PROPERTY: JSStubElementType<JSStubElement<JSDestructuringProperty>, JSDestructuringProperty> = JSDestructuringPropertyElementType()

    @JvmField
    val DESTRUCTURING_SHORTHANDED_PROPERTY: JSStubElementType<JSStubElement<JSDestructuringShorthandedProperty>, JSDestructuringShorthandedProperty> = JSDestructuringShorthandedPropertyElementType()

    /**
     * Both type arguments are implementation classes, JSSpreadExpressionStubImpl and
     * JSSpreadExpressionImpl, rather than interfaces.
     */
    @JvmField
    val SPREAD_EXPRESSION: JSStubElementType<JSSpreadExpressionStubImpl, JSSpreadExpressionImpl> = JSSpreadExpressionElementType()

    @JvmField
    val TYPE_AS_EXPRESSION: JSStubElementType<TypeScriptAsExpressionStub, TypeScriptAsExpression> = TypeScriptAsExpressionElementType()

    /**
     * Built while the companion initializes, by reading DESTRUCTURING_PROPERTY and
     * DESTRUCTURING_SHORTHANDED_PROPERTY through the helper. Both are declared earlier, so they
     * already hold their instances here. If this line moved above them, the helper would read
     * their fields while still null. A membership test on this set matches exactly those two
     * types.
     */
    @JvmField
    val DESTRUCTURING_PROPERTIES: TokenSet = createDestructuringProperties()
    /**
     * Lets a single contains check match either the JavaScript ATTRIBUTE_LIST or the ActionScript
     * attribute list type. Reading the ActionScript field here makes the JVM initialize
     * ActionScriptStubElementTypes at this point if it has not run yet.
     */
    @JvmField
    val ATTRIBUTE_LISTS: TokenSet = createAttributeLists()

    /**
     * Not a member of DESTRUCTURING_PROPERTIES, so a node of this type does not match that set.
     */
    @JvmField
    val DESTRUCTURING_PARAMETER: JSDestructuringParameterElementType = JSDestructuringParameterElementType()

    /**
     * Each embedded-content entry takes a language and a string. TypeScript and TSX entries use
     * TypeScriptEmbeddedContentElementType; the rest use JSEmbeddedContentElementType. This entry
     * and MOD_EMBEDDED_CONTENT pass null as the language. All are typed as IElementType, which
     * hides their concrete class from callers.
     */
    @JvmField
    val EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(null, "")
    @JvmField
    val TS_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT, "TS_")
    @JvmField
    val TSX_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT_JSX, "TSX_")

    /**
     * ES6_EMBEDDED_CONTENT and MOD_ES6_EMBEDDED_CONTENT share class and language and differ only
     * in the string argument, so they remain two distinct types. The same pairing holds for the
     * FLOW, TS and TSX entries.
     */
    @JvmField
    val ES6_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(JavaScriptSupportLoader.ECMA_SCRIPT_6, "ES6_")

    @JvmField
    val FLOW_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(JavaScriptSupportLoader.FLOW_JS, "FLOW_")

    /**
     * Same class and null language as EMBEDDED_CONTENT; only the string argument separates the
     * two.
     */
    @JvmField
    val MOD_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(null, "MOD_")
    @JvmField
    val MOD_TS_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT,
                                                                                     "MOD_TS_")
    @JvmField
    val MOD_TSX_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(
      JavaScriptSupportLoader.TYPESCRIPT_JSX, "MOD_TSX_")

    @JvmField
    val MOD_ES6_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(JavaScriptSupportLoader.ECMA_SCRIPT_6, "MOD_ES6_")

    @JvmField
    val MOD_FLOW_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(JavaScriptSupportLoader.FLOW_JS, "MOD_FLOW_")

    /**
     * Defined inline as an anonymous subclass, not through a named class. The field is typed as
     * IElementType, so code needing its stub methods must cast it. The three overrides give the
     * three conversions: PSI from an AST node, a stub from a stub stream, and a stub from PSI.
     */
    @JvmField
    val EMBEDDED_EXPRESSION: IElementType = object : JSStubElementType<JSEmbeddedContentStub, JSEmbeddedContent>("EMBEDDED_EXPRESSION") {
      // Wraps the given AST node in JSEmbeddedContentImpl; this is the PSI produced for any node
      // of this type, whether or not it came from stubs.
      override fun construct(node: ASTNode): PsiElement {
        return JSEmbeddedContentImpl(node)
      }

      // Rebuilds the stub from stored data under its parent stub. What JSEmbeddedContentStubImpl
      // reads must match, in order, what the stub wrote. Otherwise this stub and every later stub
      // in the same stream are read out of step.
      override fun deserialize(dataStream: StubInputStream, parentStub: StubElement<*>): JSEmbeddedContentStub {
        return JSEmbeddedContentStubImpl(dataStream, parentStub, this as IStubElementType<JSEmbeddedContentStub, JSEmbeddedContent>)
      }

      // Builds the stub from live PSI while stubs are being created. It passes this as the element
      // type, as deserialize does, so stubs from either path are tied to EMBEDDED_EXPRESSION.
      override fun createStub(psi: JSEmbeddedContent, parentStub: StubElement<*>?): JSEmbeddedContentStub {
        return JSEmbeddedContentStubImpl(psi, parentStub, this)
      }
    }

    @JvmField
    val EMPTY_EXPRESSION: JSEmptyExpressionElementType = JSEmptyExpressionElementType()

    /**
     * Instantiated with type argument Any and exposed as a star projection. The field's type
     * therefore tells callers nothing about the stub or PSI class, and using either needs a cast.
     */
    @JvmField
    val FUNCTION_PROPERTY: JSFunctionPropertyElementTypeImpl<*> = JSFunctionPropertyElementTypeImpl<Any>()
    /**
     * XML_JS_SCRIPT and XML_JS_GENERIC_ARG_SCRIPT are exposed only as IElementType, so nothing
     * typed here marks them as stub types.
     */
    @JvmField
    val XML_JS_SCRIPT: IElementType = JSEmbeddedExpressionElementType()
    @JvmField
    val XML_JS_GENERIC_ARG_SCRIPT: IElementType = JSTagGenericArgumentsElementType()
    /**
     * Typed as IStubElementType with both arguments star-projected. Callers know it is a stub type
     * but not its stub or PSI class.
     */
    @JvmField
    val XML_ATTRIBUTE: IStubElementType<*, *> = JSXmlAttributeElementType()
    @JvmField
    val COMPUTED_NAME: ES6ComputedNameElementType = ES6ComputedNameElementType()
    /**
     * The ES6 class, field, import and export entries from here down are each declared with their
     * concrete class, so callers can use those classes' own members without casting.
     */
    @JvmField
    val EXPORT_DEFAULT_ASSIGNMENT: ES6ExportDefaultAssignmentElementType = ES6ExportDefaultAssignmentElementType()
    @JvmField
    val CLASS: ES6ClassElementType = ES6ClassElementType("CLASS")
    @JvmField
    val FIELD: ES6FieldElementType = ES6FieldElementType()
    @JvmField
    val CLASS_EXPRESSION: ES6ClassExpressionElementType = ES6ClassExpressionElementType("CLASS_EXPRESSION")
    @JvmField
    val EXPORT_DECLARATION: ES6ExportDeclarationElementType = ES6ExportDeclarationElementType()
    @JvmField
    val IMPORT_DECLARATION: ES6ImportDeclarationElementType = ES6ImportDeclarationElementType()
    @JvmField
    val EXPORT_SPECIFIER_ALIAS: ES6ExportSpecifierAliasElementType = ES6ExportSpecifierAliasElementType()
    @JvmField
    val IMPORT_SPECIFIER_ALIAS: ES6ImportSpecifierAliasElementType = ES6ImportSpecifierAliasElementType()
    @JvmField
    val EXPORT_SPECIFIER: ES6ExportSpecifierElementType = ES6ExportSpecifierElementType()
    @JvmField
    val IMPORT_SPECIFIER: ES6ImportSpecifierElementType = ES6ImportSpecifierElementType()
    @JvmField
    val FROM_CLAUSE: ES6FromClauseElementType = ES6FromClauseElementType()
    @JvmField
    val IMPORTED_BINDING: ES6ImportedBindingElementType = ES6ImportedBindingElementType()
    @JvmField
    val EXPORTED_DEFAULT_BINDING: ES6ExportedDefaultBindingElementType = ES6ExportedDefaultBindingElementType()
    @JvmField
    val NAMED_IMPORTS: ES6NamedImportsElementType = ES6NamedImportsElementType()
    @JvmField
    val NAMESPACE_EXPORT: ES6NamespaceExportElementType = ES6NamespaceExportElementType()
    @JvmField
    val IMPORT_CALL: ES6ImportCallElementType = ES6ImportCallElementType()
    /**
     * Same stub and PSI classes as VAR_STATEMENT but a different element type class and instance.
     */
    @JvmField
    val FIELD_STATEMENT: JSStubElementType<JSVarStatementStub, JSVarStatement> = ES6FieldStatementElementType()

    /**
     * Distinct from ES6_DECORATOR; a decorator declaration node does not match a check against
     * ES6_DECORATOR.
     */
    @JvmField
    val ES6_DECORATOR_DECLARATION: ES6DecoratorDeclarationElementType = ES6DecoratorDeclarationElementType()
    /**
     * Last field before the helpers. A new field placed below a set initializer that reads it
     * would be null when that set is built.
     */
    @JvmField
    val STATIC_BLOCK: JSStaticBlockElementType = JSStaticBlockElementType()

    /**
     * Called only from the DESTRUCTURING_PROPERTIES initializer, so it runs once during companion
     * initialization. Calling it again would build a new set with the same two members.
     */
    private fun createDestructuringProperties(): TokenSet {
      return TokenSet.create<IElementType>(DESTRUCTURING_PROPERTY,
                                           DESTRUCTURING_SHORTHANDED_PROPERTY)
    }

    /**
     * Combines ATTRIBUTE_LIST from this companion with the ActionScript attribute list type.
     * ATTRIBUTE_LIST must already be assigned when the ATTRIBUTE_LISTS initializer calls this
     * function.
     */
    private fun createAttributeLists(): TokenSet {
      return TokenSet.create<IElementType>(ATTRIBUTE_LIST,
                                           ActionScriptStubElementTypes.ACTIONSCRIPT_ATTRIBUTE_LIST)
    }
  }
}
