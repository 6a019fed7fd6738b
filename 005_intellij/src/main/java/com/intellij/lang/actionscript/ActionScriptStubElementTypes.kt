/*
 * Holds one shared instance of each element type used for ActionScript stub-backed PSI, grouped
 * under a single interface. The instances live in the interface's companion object, and @JvmField
 * makes each one a static field on the interface, so Java code reads a value such as
 * ActionScriptStubElementTypes.ACTIONSCRIPT_CLASS directly, with no getter and no Companion hop.
 * Each value is built once, when the companion is first initialized, and is never reassigned.
 */
package com.intellij.lang.actionscript

import com.intellij.lang.actionscript.psi.impl.ActionScriptFunctionImpl
import com.intellij.lang.actionscript.psi.stubs.impl.ActionScriptFunctionStubImpl
import com.intellij.lang.actionscript.types.ActionScriptFunctionElementType
import com.intellij.lang.actionscript.types.ActionScriptFunctionExpressionElementType
import com.intellij.lang.actionscript.types.ActionScriptParameterElementType
import com.intellij.lang.actionscript.types.ActionScriptVariableElementType
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSIncludeDirective
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub
import com.intellij.lang.javascript.psi.stubs.JSIncludeDirectiveStub
import com.intellij.lang.javascript.psi.stubs.JSNamespaceDeclarationStub
import com.intellij.lang.javascript.psi.stubs.JSParameterStub
import com.intellij.lang.javascript.psi.stubs.JSUseNamespaceDirectiveStub
import com.intellij.lang.javascript.types.ActionScriptAttributeListElementType
import com.intellij.lang.javascript.types.ActionScriptClassElementType
import com.intellij.lang.javascript.types.JSAttributeListElementType
import com.intellij.lang.javascript.types.JSIncludeDirectiveElementType
import com.intellij.lang.javascript.types.JSNamespaceDeclarationElementType
import com.intellij.lang.javascript.types.JSUseNamespaceDirectiveType

import kotlin.jvm.JvmField

interface ActionScriptStubElementTypes {
  /**
   * The companion is named explicitly, so Kotlin code that needs the object itself refers to it as
   * InternalActionScriptStubElementTypesCompanion rather than Companion.
   */
  companion object InternalActionScriptStubElementTypesCompanion {
    /**
     * This field, the attribute-list field and the class field are declared with their own
     * classes, so callers reach those classes' members without a cast. The rest expose only
     * JSStubElementType with the stub and PSI types it pairs.
     */
    @JvmField val ACTIONSCRIPT_VARIABLE: ActionScriptVariableElementType = ActionScriptVariableElementType()
    @JvmField val ACTIONSCRIPT_FUNCTION: JSStubElementType<ActionScriptFunctionStubImpl, ActionScriptFunctionImpl> = ActionScriptFunctionElementType()
    /**
     * Pairs the generic JSFunctionExpressionStub, parameterized by JSFunctionExpression, with
     * JSFunctionExpression PSI, although the instance is ActionScript-specific.
     */
    @JvmField val ACTIONSCRIPT_FUNCTION_EXPRESSION: JSStubElementType<JSFunctionExpressionStub<JSFunctionExpression>,JSFunctionExpression> = ActionScriptFunctionExpressionElementType()
    /**
     * This field and the next two are built from JS-named element type classes, not
     * ActionScript-named ones, yet are grouped here with them.
     */
    @JvmField val USE_NAMESPACE_DIRECTIVE: JSStubElementType<JSUseNamespaceDirectiveStub, JSUseNamespaceDirective> = JSUseNamespaceDirectiveType()
    @JvmField val INCLUDE_DIRECTIVE: JSStubElementType<JSIncludeDirectiveStub, JSIncludeDirective> = JSIncludeDirectiveElementType()
    @JvmField val NAMESPACE_DECLARATION: JSStubElementType<JSNamespaceDeclarationStub, JSNamespaceDeclaration> = JSNamespaceDeclarationElementType()
    @JvmField val ACTIONSCRIPT_PARAMETER: JSStubElementType<JSParameterStub, JSParameter> = ActionScriptParameterElementType()
    /**
     * Declared as the JSAttributeListElementType base, while the value is the ActionScript
     * subclass.
     */
    @JvmField val ACTIONSCRIPT_ATTRIBUTE_LIST: JSAttributeListElementType = ActionScriptAttributeListElementType()
    @JvmField val ACTIONSCRIPT_CLASS: ActionScriptClassElementType = ActionScriptClassElementType()
  }
}
