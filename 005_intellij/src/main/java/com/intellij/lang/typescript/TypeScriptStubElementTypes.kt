/*
 * Gathers the element-type singletons that tag TypeScript and JSDoc type syntax nodes in the PSI
 * tree into one shared place. Most are typed as JSStubElementType, whose two type arguments pair a
 * stub class with the PSI class it stands for. Each value is built once, when the companion object
 * is first initialized, and that one instance is shared by every caller that creates or compares
 * nodes of that kind. Kotlin code reads the values through the interface name, and the @JvmField
 * annotations let Java code read them as static fields of the interface. The constructors run in
 * declaration order during that single initialization.
 */
package com.intellij.lang.typescript

import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAwaitedType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptBooleanLiteralType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType
import com.intellij.lang.javascript.psi.stubs.JSDocDecoratedTypeStub
import com.intellij.lang.javascript.psi.stubs.JSDocFunctionTypeParameterStub
import com.intellij.lang.javascript.psi.stubs.JSDocFunctionTypeStub
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub
import com.intellij.lang.javascript.psi.stubs.JSParameterStub
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub
import com.intellij.lang.javascript.psi.stubs.JSVariableStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptArrayTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptAwaitedTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptConditionalTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptConstTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptEntityNameStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptExportAssignmentStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleReferenceStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptGlobalModuleExportDeclarationStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitModuleStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexSignatureStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexedAccessTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptInferTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeParameterStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptObjectTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptParenthesizedTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptPropertySignatureStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptThisTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterListStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypePredicateStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeofTypeStub
import com.intellij.lang.javascript.psi.stubs.TypeScriptUnionOrIntersectionTypeStub
import com.intellij.lang.javascript.types.TsxTagTypeArgumentListElementType
import com.intellij.lang.javascript.types.TypeScriptArrayTypeElementType
import com.intellij.lang.javascript.types.TypeScriptAwaitedTypeElementType
import com.intellij.lang.javascript.types.TypeScriptBooleanLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptConditionalTypeElementType
import com.intellij.lang.javascript.types.TypeScriptConstTypeElementType
import com.intellij.lang.javascript.types.TypeScriptEntityNameElementType
import com.intellij.lang.javascript.types.TypeScriptEnumFieldElementType
import com.intellij.lang.javascript.types.TypeScriptEnumFieldStatementElementType
import com.intellij.lang.javascript.types.TypeScriptExportAssignmentElementType
import com.intellij.lang.javascript.types.TypeScriptExternalModuleReferenceElementType
import com.intellij.lang.javascript.types.TypeScriptFieldElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionTypeElementType
import com.intellij.lang.javascript.types.TypeScriptGlobalModuleExportDeclarationElementType
import com.intellij.lang.javascript.types.TypeScriptImplicitModuleElementType
import com.intellij.lang.javascript.types.TypeScriptImportStatementElementType
import com.intellij.lang.javascript.types.TypeScriptIndexSignatureElementType
import com.intellij.lang.javascript.types.TypeScriptIndexedAccessTypeElementType
import com.intellij.lang.javascript.types.TypeScriptInferTypeElementType
import com.intellij.lang.javascript.types.TypeScriptMappedTypeElementType
import com.intellij.lang.javascript.types.TypeScriptMappedTypeParameterElementType
import com.intellij.lang.javascript.types.TypeScriptNamedGenericArgumentTypeElementType
import com.intellij.lang.javascript.types.TypeScriptNumberLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptObjectTypeElementType
import com.intellij.lang.javascript.types.TypeScriptParameterElementType
import com.intellij.lang.javascript.types.TypeScriptParameterListElementType
import com.intellij.lang.javascript.types.TypeScriptPropertySignatureElementType
import com.intellij.lang.javascript.types.TypeScriptSingleTypeElementType
import com.intellij.lang.javascript.types.TypeScriptStringLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptTemplateLiteralTypeElementType
import com.intellij.lang.javascript.types.TypeScriptThisTypeElementType
import com.intellij.lang.javascript.types.TypeScriptTupleMemberElementType
import com.intellij.lang.javascript.types.TypeScriptTupleTypeElementType
import com.intellij.lang.javascript.types.TypeScriptTypeArgumentListElementType
import com.intellij.lang.javascript.types.TypeScriptTypeOperatorElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterConstraintElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterDefaultElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterElementType
import com.intellij.lang.javascript.types.TypeScriptTypeParameterListElementType
import com.intellij.lang.javascript.types.TypeScriptTypePredicateElementType
import com.intellij.lang.javascript.types.TypeScriptTypeofTypeElementType
import com.intellij.lang.javascript.types.TypeScriptUnionOrIntersectionTypeElementType
import com.intellij.lang.javascript.types.TypeScriptVariableElementType
import com.intellij.lang.javascript.types.TypescriptParenthesizedTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocDecoratedTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocFunctionTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocFunctionTypeParameterElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocPropertySignatureElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocSingleTypeElementType
import com.intellij.lang.javascript.types.jsdoc.JSDocTupleTypeElementType
import com.intellij.lang.typescript.psi.TypeScriptEntityName
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference

import kotlin.jvm.JvmField

/**
 * The interface declares no abstract members and serves only as a namespace for its companion's
 * constants; in Kotlin, implementing it does not bring the companion's values into scope.
 */
interface TypeScriptStubElementTypes {
  /**
   * The companion is named, so Java code that needs the companion instance sees it under this name
   * rather than the default Companion. Its initializers run only once per class loader, which
   * matters because IntelliJ registers an IElementType when it is constructed, so building a
   * second copy would register a second, unequal element type.
   */
  companion object InternalTypeScriptStubElementTypesCompanion {
    /**
     * This entry, TYPESCRIPT_FIELD and TYPESCRIPT_ENUM_FIELD share the same stub class
     * JSVariableStub<JSVariable> and the same PSI class JSVariable?. Only the element-type
     * instance tells a variable from a field or an enum field, so code that must separate them has
     * to compare against these constants, not check the stub or PSI class.
     */
    @JvmField
    val TYPESCRIPT_VARIABLE: JSStubElementType<JSVariableStub<JSVariable>, JSVariable?> = TypeScriptVariableElementType()

    /**
     * Same stub and PSI pair as TYPESCRIPT_VARIABLE; a field node differs from a variable node
     * only by this instance, built from a different element-type class.
     */
    @JvmField
    val TYPESCRIPT_FIELD: JSStubElementType<JSVariableStub<JSVariable>, JSVariable?> = TypeScriptFieldElementType()

    /**
     * A third kind over the same variable stub and PSI pair. The statement-level enum entry,
     * ENUM_FIELD_STATEMENT further down, is a separate constant that uses JSVarStatementStub
     * instead.
     */
    @JvmField
    val TYPESCRIPT_ENUM_FIELD: JSStubElementType<JSVariableStub<JSVariable>, JSVariable?> = TypeScriptEnumFieldElementType()

    /**
     * Unlike most entries here, the PSI type argument JSParameter is declared non-nullable. Kotlin
     * therefore treats any JSStubElementType member typed with that parameter as non-null for this
     * constant, and changing it would change what callers must null-check.
     */
    @JvmField
    val TYPESCRIPT_PARAMETER: JSStubElementType<JSParameterStub, JSParameter> = TypeScriptParameterElementType()

    /**
     * The PSI type argument is nullable here, as it is for most entries, so Kotlin callers of
     * members typed with it must handle null.
     */
    @JvmField
    val TYPESCRIPT_IMPORT_STATEMENT: JSStubElementType<TypeScriptImportStatementStub, TypeScriptImportStatement?> = TypeScriptImportStatementElementType()

    /**
     * Like TYPESCRIPT_PARAMETER, the PSI type TypeScriptObjectType is declared non-nullable, so
     * Kotlin callers get a non-null PSI type through members typed with it.
     */
    @JvmField
    val OBJECT_TYPE: JSStubElementType<TypeScriptObjectTypeStub, TypeScriptObjectType> = TypeScriptObjectTypeElementType()

    /**
     * Tuple types use their own stub class; the JSDoc tuple entry, JSDOC_TUPLE_TYPE, is a separate
     * constant declared with its concrete class.
     */
    @JvmField
    val TUPLE_TYPE: JSStubElementType<TypeScriptTupleTypeStub, TypeScriptTupleType?> = TypeScriptTupleTypeElementType()

    @JvmField
    val THIS_TYPE: JSStubElementType<TypeScriptThisTypeStub, TypeScriptThisType?> = TypeScriptThisTypeElementType()

    /**
     * A single constant serves both union and intersection types; the shared stub and PSI classes
     * are what must tell the two apart, not the element type.
     */
    @JvmField
    val UNION_OR_INTERSECTION_TYPE: JSStubElementType<TypeScriptUnionOrIntersectionTypeStub, TypeScriptUnionOrIntersectionType?> = TypeScriptUnionOrIntersectionTypeElementType()

    /**
     * Conditional and infer types get separate constants, each with its own stub and PSI class.
     */
    @JvmField
    val CONDITIONAL_TYPE: JSStubElementType<TypeScriptConditionalTypeStub, TypeScriptConditionalType?> = TypeScriptConditionalTypeElementType()

    @JvmField
    val INFER_TYPE: JSStubElementType<TypeScriptInferTypeStub, TypeScriptInferType?> = TypeScriptInferTypeElementType()

    @JvmField
    val CONST_TYPE: JSStubElementType<TypeScriptConstTypeStub, TypeScriptConstType?> = TypeScriptConstTypeElementType()

    @JvmField
    val PROPERTY_SIGNATURE: JSStubElementType<TypeScriptPropertySignatureStub, TypeScriptPropertySignature?> = TypeScriptPropertySignatureElementType()

    /**
     * The list and each parameter inside it are separate element types with their own stubs.
     * Default and constraint children are the separate TYPE_PARAMETER_DEFAULT and
     * TYPE_PARAMETER_CONSTRAINT constants.
     */
    @JvmField
    val TYPE_PARAMETER_LIST: JSStubElementType<TypeScriptTypeParameterListStub, TypeScriptTypeParameterList?> = TypeScriptTypeParameterListElementType()

    @JvmField
    val TYPE_PARAMETER: JSStubElementType<TypeScriptTypeParameterStub, TypeScriptTypeParameter?> = TypeScriptTypeParameterElementType()

    @JvmField
    val SINGLE_TYPE: JSStubElementType<TypeScriptSingleTypeStub, TypeScriptSingleType?> = TypeScriptSingleTypeElementType()

    /**
     * Shares its stub class TypeScriptTypeArgumentListStub and PSI class
     * TypeScriptTypeArgumentList? with TSX_TAG_TYPE_ARGUMENT_LIST.
     */
    @JvmField
    val TYPE_ARGUMENT_LIST: JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList?> = TypeScriptTypeArgumentListElementType()

    /**
     * Same stub and PSI pair as TYPE_ARGUMENT_LIST but a different element-type class,
     * TsxTagTypeArgumentListElementType. Only instance identity separates a TSX tag's type
     * arguments from an ordinary type argument list.
     */
    @JvmField
    val TSX_TAG_TYPE_ARGUMENT_LIST: JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList?> = TsxTagTypeArgumentListElementType()

    /**
     * Implicit modules, export assignments and global module exports each have their own stub and
     * PSI class and their own constant here.
     */
    @JvmField
    val IMPLICIT_MODULE: JSStubElementType<TypeScriptImplicitModuleStub, TypeScriptImplicitModule?> = TypeScriptImplicitModuleElementType()

    @JvmField
    val EXPORT_ASSIGNMENT: JSStubElementType<TypeScriptExportAssignmentStub, TypeScriptExportAssignment?> = TypeScriptExportAssignmentElementType()

    @JvmField
    val INDEX_SIGNATURE: JSStubElementType<TypeScriptIndexSignatureStub, TypeScriptIndexSignature?> = TypeScriptIndexSignatureElementType()

    @JvmField
    val TYPE_PREDICATE: JSStubElementType<TypeScriptTypePredicateStub, TypeScriptTypePredicate?> = TypeScriptTypePredicateElementType()

    @JvmField
    val ARRAY_TYPE: JSStubElementType<TypeScriptArrayTypeStub, TypeScriptArrayType?> = TypeScriptArrayTypeElementType()

    /**
     * The three literal-type entries share one generic stub class, TypeScriptLiteralTypeStub,
     * parameterized by their own PSI type. For example, this entry uses
     * TypeScriptLiteralTypeStub<TypeScriptStringLiteralType?>, so one stub class serves string,
     * number and boolean literals while the stub's type argument keeps them apart.
     */
    @JvmField
    val STRING_LITERAL_TYPE: JSStubElementType<TypeScriptLiteralTypeStub<TypeScriptStringLiteralType?>, TypeScriptStringLiteralType?> = TypeScriptStringLiteralTypeElementType()

    /**
     * Numeric literal types reuse TypeScriptLiteralTypeStub, here with
     * TypeScriptNumberLiteralType? as its type argument.
     */
    @JvmField
    val NUMBER_LITERAL_TYPE: JSStubElementType<TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType?>, TypeScriptNumberLiteralType?> = TypeScriptNumberLiteralTypeElementType()

    /**
     * Boolean literal types reuse TypeScriptLiteralTypeStub, here with
     * TypeScriptBooleanLiteralType? as its type argument.
     */
    @JvmField
    val BOOLEAN_LITERAL_TYPE: JSStubElementType<TypeScriptLiteralTypeStub<TypeScriptBooleanLiteralType?>, TypeScriptBooleanLiteralType?> = TypeScriptBooleanLiteralTypeElementType()

    @JvmField
    val TYPEOF_TYPE: JSStubElementType<TypeScriptTypeofTypeStub, TypeScriptTypeofType?> = TypeScriptTypeofTypeElementType()

    /**
     * TypeScript function types use this constant; the JSDoc function type is the separate
     * JSDOC_FUNCTION_TYPE with its own stub class.
     */
    @JvmField
    val FUNCTION_TYPE: JSStubElementType<TypeScriptFunctionTypeStub, TypeScriptFunctionType?> = TypeScriptFunctionTypeElementType()

    @JvmField
    val TYPE_OPERATOR: JSStubElementType<TypeScriptTypeOperatorStub, TypeScriptTypeOperator?> = TypeScriptTypeOperatorElementType()

    @JvmField
    val AWAITED_TYPE: JSStubElementType<TypeScriptAwaitedTypeStub, TypeScriptAwaitedType?> = TypeScriptAwaitedTypeElementType()

    /**
     * Pairs TypeScriptNamedGenericArgumentTypeStub with TypeScriptNamedGenericArgumentType?,
     * following the same one-stub-per-PSI-class pattern as most entries.
     */
    @JvmField
    val NAMED_GENERIC_ARG: JSStubElementType<TypeScriptNamedGenericArgumentTypeStub, TypeScriptNamedGenericArgumentType?> = TypeScriptNamedGenericArgumentTypeElementType()

    @JvmField
    val INDEXED_ACCESS_TYPE: JSStubElementType<TypeScriptIndexedAccessTypeStub, TypeScriptIndexedAccessType?> = TypeScriptIndexedAccessTypeElementType()

    @JvmField
    val MAPPED_TYPE: JSStubElementType<TypeScriptMappedTypeStub, TypeScriptMappedType?> = TypeScriptMappedTypeElementType()

    /**
     * The constant's name omits the _TYPE suffix used by most of its neighbours, and its class is
     * spelled TypescriptParenthesizedTypeElementType; references must use both names exactly as
     * written.
     */
    @JvmField
    val PARENTHESIZED: JSStubElementType<TypeScriptParenthesizedTypeStub, TypeScriptParenthesizedType?> = TypescriptParenthesizedTypeElementType()

    @JvmField
    val MAPPED_TYPE_PARAMETER: JSStubElementType<TypeScriptMappedTypeParameterStub, TypeScriptMappedTypeParameter?> = TypeScriptMappedTypeParameterElementType()

    /**
     * The PSI types for this entry and ENTITY_NAME come from com.intellij.lang.typescript.psi,
     * while most other PSI types come from the ecma6 package.
     */
    @JvmField
    val EXTERNAL_MODULE_REFERENCE: JSStubElementType<TypeScriptExternalModuleReferenceStub, TypeScriptExternalModuleReference?> = TypeScriptExternalModuleReferenceElementType()

    @JvmField
    val ENTITY_NAME: JSStubElementType<TypeScriptEntityNameStub, TypeScriptEntityName?> = TypeScriptEntityNameElementType()

    /**
     * The stub and PSI types are the general JavaScript JSParameterListStub and JSParameterList?;
     * only the element-type class, TypeScriptParameterListElementType, is specific to TypeScript.
     */
    @JvmField
    val TYPESCRIPT_PARAMETER_LIST: JSStubElementType<JSParameterListStub, JSParameterList?> = TypeScriptParameterListElementType()

    @JvmField
    val TYPESCRIPT_GLOBAL_MODULE_EXPORT: JSStubElementType<TypeScriptGlobalModuleExportDeclarationStub, TypeScriptGlobalModuleExportDeclaration?> = TypeScriptGlobalModuleExportDeclarationElementType()

    /**
     * This constant is declared with its concrete class rather than JSStubElementType. Its
     * declaration here states no stub and PSI pairing, and callers see every member of the
     * concrete class. TYPE_PARAMETER_CONSTRAINT, TUPLE_MEMBER_ELEMENT, TEMPLATE_LITERAL_TYPE and
     * the last three JSDoc entries are declared the same way.
     */
    @JvmField
    val TYPE_PARAMETER_DEFAULT: TypeScriptTypeParameterDefaultElementType = TypeScriptTypeParameterDefaultElementType()

    /**
     * Declared with its concrete class; it tags the constraint part of a type parameter apart from
     * the TYPE_PARAMETER node itself.
     */
    @JvmField
    val TYPE_PARAMETER_CONSTRAINT: TypeScriptTypeParameterConstraintElementType = TypeScriptTypeParameterConstraintElementType()

    /**
     * Declared with its concrete class; tuple members are separate from the TUPLE_TYPE constant
     * that covers the whole tuple.
     */
    @JvmField
    val TUPLE_MEMBER_ELEMENT: TypeScriptTupleMemberElementType = TypeScriptTupleMemberElementType()

    /**
     * Uses JSVarStatementStub and JSVarStatement?, the statement-level stub and PSI pair, rather
     * than the variable pair used by TYPESCRIPT_ENUM_FIELD.
     */
    @JvmField
    val ENUM_FIELD_STATEMENT: JSStubElementType<JSVarStatementStub, JSVarStatement?> = TypeScriptEnumFieldStatementElementType()

    /**
     * Declared with its concrete class, so this file states no stub or PSI type arguments for
     * template literal types.
     */
    @JvmField
    val TEMPLATE_LITERAL_TYPE: TypeScriptTemplateLiteralTypeElementType = TypeScriptTemplateLiteralTypeElementType()

    /**
     * The JSDoc entries live in this same companion and are read the same way as the TypeScript
     * ones. This one declares its PSI type JSDocFunctionTypeParameter as non-nullable, like
     * TYPESCRIPT_PARAMETER and OBJECT_TYPE.
     */
    @JvmField
    val JSDOC_FUNCTION_TYPE_PARAMETER: JSStubElementType<JSDocFunctionTypeParameterStub, JSDocFunctionTypeParameter> = JSDocFunctionTypeParameterElementType()

    /**
     * Pairs JSDocFunctionTypeStub with a nullable JSDocFunctionType?, unlike the non-nullable
     * parameter entry above it.
     */
    @JvmField
    val JSDOC_FUNCTION_TYPE: JSStubElementType<JSDocFunctionTypeStub, JSDocFunctionType?> = JSDocFunctionTypeElementType()

    /**
     * Pairs JSDocDecoratedTypeStub with JSDocDecoratedType?; its element-type class comes from the
     * types.jsdoc package.
     */
    @JvmField
    val JSDOC_DECORATED_TYPE: JSStubElementType<JSDocDecoratedTypeStub, JSDocDecoratedType?> = JSDocDecoratedTypeElementType()

    /**
     * The last three JSDoc entries are declared with their concrete classes from the types.jsdoc
     * package, so no stub or PSI type arguments are stated for them here.
     */
    @JvmField
    val JSDOC_TUPLE_TYPE: JSDocTupleTypeElementType = JSDocTupleTypeElementType()

    /**
     * Kept apart from PROPERTY_SIGNATURE, which pairs the TypeScript stub and PSI classes for
     * property signatures.
     */
    @JvmField
    val JSDOC_PROPERTY_SIGNATURE: JSDocPropertySignatureElementType = JSDocPropertySignatureElementType()

    /**
     * The last constant initialized, since the companion's initializers run in declaration order;
     * kept apart from SINGLE_TYPE, which pairs TypeScriptSingleTypeStub with
     * TypeScriptSingleType?.
     */
    @JvmField
    val JSDOC_SINGLE_TYPE: JSDocSingleTypeElementType = JSDocSingleTypeElementType()
  }
}
