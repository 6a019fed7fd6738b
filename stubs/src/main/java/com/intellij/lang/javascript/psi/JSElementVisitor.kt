// Stand-in for the JavaScript plugin's visitor of its PSI: each kind of element has its visit method, doing nothing by default.
package com.intellij.lang.javascript.psi

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.psi.Es6MetaProperty
import com.intellij.lang.javascript.psi.ecma6.*
import com.intellij.lang.typescript.psi.TypeScriptEntityName
import com.intellij.psi.PsiElementVisitor

/**
 * Each visit method here only passes its element to visitElement, so an override of visitElement
 * sees every one of these kinds unless a subclass overrides the specific method.
 */
open class JSElementVisitor : PsiElementVisitor() {
  open fun visitJSObjectLiteralExpression(node: JSObjectLiteralExpression) = visitElement(node)
  open fun visitES6MetaProperty(property: Es6MetaProperty) = visitElement(property)
  open fun visitTypeScriptPropertySignature(signature: TypeScriptPropertySignature) = visitElement(signature)
  open fun visitTypeScriptFunctionSignature(signature: TypeScriptFunctionSignature) = visitElement(signature)
  open fun visitFunctionSignature(signature: JSFunctionSignature) = visitElement(signature)
  open fun visitTypeScriptIndexSignature(signature: TypeScriptIndexSignature) = visitElement(signature)
  open fun visitImportSpecifier(node: ES6ImportSpecifier) = visitElement(node)
  open fun visitES6ExportSpecifier(node: ES6ExportSpecifier) = visitElement(node)
  open fun visitJSFunctionExpression(node: JSFunctionExpression) = visitElement(node)
  open fun visitJSFunctionProperty(functionProperty: JSFunctionProperty) = visitElement(functionProperty)
  open fun visitES6ImportedBinding(importedBinding: ES6ImportedBinding) = visitElement(importedBinding)
  open fun visitTypeScriptImportStatement(importStatement: TypeScriptImportStatement) = visitElement(importStatement)
  open fun visitTypeScriptEntityName(entityName: TypeScriptEntityName) = visitElement(entityName)
  open fun visitTypeScriptTypeParameter(typeParameter: TypeScriptTypeParameter) = visitElement(typeParameter)
  open fun visitTypeScriptInferType(inferType: TypeScriptInferType) = visitElement(inferType)
  open fun visitTypeScriptMappedTypeParameter(typeParameter: TypeScriptMappedTypeParameter) = visitElement(typeParameter)
}
