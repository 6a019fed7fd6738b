/*
 * Provides the parameter-info popup for JavaScript calls and `new` expressions. It finds the
 * argument list at the caret and works out the functions the callee can resolve to. It renders
 * them as signature presentations and decides which of them fit the arguments. Resolution branches
 * on the shape of the unparenthesized callee, and a reference or indexed access goes through
 * resolve, constructor expansion, function-item collection and a type substitutor. All branches
 * end in de-duplication by rendered parameter text or in a direct mapping to a function type.
 * Matching for both the enabled state and the full-match state goes through one shared
 * type-comparison routine.
 */
package com.intellij.javascript

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil.findReferencedModule
import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSCallLikeExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSNewExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSQualifiedExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSSpreadExpression
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.JSTypeUtils.getNamespaceMatchingType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.calculatePossibleFunction
import com.intellij.lang.javascript.psi.resolve.JSResolveResult.toElements
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil.getExpressionJSType
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem
import com.intellij.lang.javascript.psi.types.JSCompositeFunctionPropertySignatureImpl
import com.intellij.lang.javascript.psi.types.JSTupleType
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.lang.javascript.psi.types.JSTypeWithOuterGenerics
import com.intellij.lang.javascript.psi.util.JSClassUtils.resolveES6Constructor
import com.intellij.lang.javascript.psi.util.JSUtils.unparenthesize
import com.intellij.lang.parameterInfo.ParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandlerWithTabActionSupport
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil.getAllOverloadSignatures
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.startOffset
import com.intellij.util.ObjectUtils.coalesce
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.ContainerUtil.createMaybeSingletonList

import java.util.LinkedList

/**
 * Open so that subclasses can override skipTypeScript and fillSignaturesForArgumentList. For tab
 * navigation, arguments are JSExpression nodes separated by COMMA tokens and closed by RPAR.
 */
open class JSParameterInfoHandler : ParameterInfoHandlerWithColoredSyntax<JSArgumentsHolder, JSSignaturePresentation>(), ParameterInfoHandlerWithTabActionSupport<JSArgumentsHolder, ParameterInfoHandlerWithColoredSyntax.ParameterInfoHandlerWithColoredSyntaxData, JSExpression> {
  override fun getArgListStopSearchClasses(): Set<Class<*>> {
    return ourStopSearch
  }

  override fun getParameterListSeparator(): String {
    return ","
  }

  override fun findParameterOwner(file: PsiFile, offset: Int): JSArgumentsHolder? {
    // While skipTypeScript() returns true, an argument list in a TypeScript dialect yields null,
    // so this handler shows nothing there.
    return file.findArgumentList(offset)?.takeIf { !skipTypeScript() || !DialectDetector.isTypeScript(it) }
  }

  /**
   * A null sequence, which happens when there is no call-like parent or nothing resolves, becomes
   * an empty list. Each function type is rendered against the same argument holder.
   */
  override fun buildSignaturePresentations(parameterOwner: JSArgumentsHolder): List<JSSignaturePresentation> =
    (fillSignaturesForArgumentList(parameterOwner)?.map { buildSignaturePresentation(it, parameterOwner) })?.toList()
    ?: emptyList()

  override fun isSignatureEnabled(signature: JSSignaturePresentation, parameterOwner: JSArgumentsHolder, context: ParameterInfoContext): Boolean {
    val offset = context.offset
    // Only arguments that start before the caret count. In f(a, |b) with the caret after "a, ",
    // only a is checked, so a signature stays enabled while later arguments are still missing.
    val arguments = parameterOwner.arguments.takeWhile { it.startOffset < offset }
    return isSignatureMatched(signature, arguments, parameterOwner, false)
  }

  override fun isSignatureFullyMatched(signature: JSSignaturePresentation, parameterOwner: JSArgumentsHolder): Boolean {
    return isSignatureMatched(signature, parameterOwner.arguments.toList(), parameterOwner, true)
  }

  /**
   * Builds one flat list of argument types and rejects the signature on an excess of arguments or
   * on the first type mismatch. For a full match it then also requires every parameter left
   * without an argument to be optional.
   */
  private fun isSignatureMatched(signature: JSSignaturePresentation,
                                 arguments: List<JSExpression>,
                                 parameterOwner: JSArgumentsHolder,
                                 fullMatch: Boolean): Boolean {
    val argumentTypes = mutableListOf<JSType?>()
    arguments.forEach {
      argumentTypes += if (it is JSSpreadExpression) {
        val type = getExpressionJSType(it.expression, true)?.substitute()
        // A fixed-length tuple spread adds one argument type per element. For example, spreading a
        // value of type [number, string] counts as two arguments.
        if (type is JSTupleType && type.minLength == type.maxLength) {
          type.types
        }
        else {
          // a spread of unknown length may fit any signature
          return true
        }
      }
      else {
        listOf(getExpressionJSType(it, true))
      }
    }

    val parameters = signature.parameters
    // More arguments than parameters rule a signature out unless the last parameter is a rest
    // parameter; with no parameters at all, there is no rest parameter and the signature is ruled out.
    if (argumentTypes.size > parameters.size && parameters.lastOrNull()?.isRest != true) {
      return false
    }

    // One caching comparison context is shared by every parameter check of this call.
    val context = JSTypeComparingContextService.createProcessingContextWithCache(parameterOwner)
    // Only as many parameters as there are arguments are compared, and a parameter with a null
    // type accepts anything. With three arguments and parameters (a, ...rest), only the first two
    // arguments are checked, the second one against rest's type.
    parameters.take(argumentTypes.size).forEachIndexed { index, parameter ->
      val argumentType = argumentTypes[index]
      val type = parameter.type
      if (type != null && !type.isDirectlyAssignableType(argumentType, context)) {
        return false
      }
    }

    // Missing arguments are tolerated only for a full match with optional tail parameters. With
    // parameters (a, b?) and one argument the result is true, and with (a, b) it is false. A
    // partial match accepts any shortfall.
    if (fullMatch && argumentTypes.size < parameters.size) {
      return parameters.takeLast(parameters.size - argumentTypes.size).all { it.isOptional }
    }
    return true
  }

  /**
   * Parentheses are stripped, so (f)(x) is handled like f(x). Null means the list is not inside a
   * call-like expression or the callee cannot be turned into functions.
   */
  @RequiresReadLock
  protected open fun fillSignaturesForArgumentList(argList: JSArgumentsHolder): Sequence<JSFunctionType>? {
    val parent = argList.parent
    if (!(parent is JSCallLikeExpression)) {
      return null
    }

    val methodExpression = unparenthesize(parent.methodExpression)
    when {
      methodExpression is JSReferenceExpression || methodExpression is JSIndexedPropertyAccessExpression -> {
        return fillSignaturesForReferenceOrIndexAccessExpression(parent, methodExpression, argList)
      }
      methodExpression is JSSuperExpression || methodExpression is JSThisExpression -> {
        // When this or super resolves to something other than a JSFunction, the when ends without
        // returning and control falls through to the implicit-function lookup below. An unresolved
        // reference returns null.
        val result = methodExpression.reference?.resolve() ?: return null
        if (result is JSFunction) {
          return if (result is TypeScriptFunction) {
            // A TypeScript function contributes each of its overload signatures, with no type
            // substitution.
            getAllOverloadSignatures(result).asSequence().map { mapToFunction(it, JSTypeSubstitutor.EMPTY) }
          }
          else {
            sequenceOf(JSFunctionWithSubstitutor(result, JSTypeSubstitutor.EMPTY)).map { mapToFunction(it) }
          }
        }
      }
      methodExpression is JSFunctionExpression -> {
        return sequenceOf(methodExpression).map { mapToFunction(it, JSTypeSubstitutor.EMPTY) }
      }
    }

    // Fallback for other callee shapes and for this/super resolving to a non-function: at most one
    // implicit function, still de-duplicated so the result type matches the other branches.
    val functions = getImplicitFunction(methodExpression) ?: return null
    return deduplicateSignatures(listOf(functions), JSTypeSubstitutor.EMPTY, argList)
  }

  private fun fillSignaturesForReferenceOrIndexAccessExpression(parent: JSCallLikeExpression,
                                                                methodExpression: JSExpression,
                                                                argList: JSArgumentsHolder): Sequence<JSFunctionType>? {
    // An empty resolve gives null rather than an empty sequence, which buildSignaturePresentations
    // turns into an empty list.
    var results: Collection<PsiElement> = getResolvedPsiElements(methodExpression)
    if (results.isEmpty()) {
      return null
    }

    // Must run before function items are collected, so that for a `new` call classes are already
    // replaced by their constructors.
    results = getElementsWithConstructors(parent, results)

    // Only reference and indexed-access expressions reach this method, and the cast relies on both
    // being qualified expressions.
    assert(methodExpression is JSQualifiedExpression)
    val qualifier: JSExpression? = (methodExpression as JSQualifiedExpression).qualifier

    val items = getFunctionItems(methodExpression, results)

    // The substitutor is derived once, from the first item and the qualifier, and applied to every
    // item.
    val typeSubstitutor = getTypeSubstitutor(methodExpression, qualifier, items)

    return deduplicateSignatures(items, typeSubstitutor, argList)
  }

  override fun getActualParameters(arguments: JSArgumentsHolder): Array<out JSExpression> {
    return arguments.arguments
  }

  override fun getActualParameterDelimiterType(): IElementType {
    return JSTokenTypes.COMMA
  }

  override fun getActualParametersRBraceType(): IElementType {
    return JSTokenTypes.RPAR
  }

  override fun getArgumentListAllowedParentClasses(): Set<Class<*>> {
    return ourArgumentListAllowedParentClassesSet
  }

  override fun getArgumentListClass(): Class<JSArgumentsHolder> {
    return JSArgumentsHolder::class.java
  }

  /**
   * Returning false lets a subclass handle TypeScript files too.
   */
  protected open fun skipTypeScript(): Boolean {
    return true
  }

  /**
   * The key is the parameter texts joined with ", " after substitution, and the first function
   * seen with a given key is kept. Overloads (x: string): void and (x: string): number therefore
   * show as one entry, because return types are not part of the key.
   */
  private fun doAddSignature(typedSignatures: MutableMap<String, JSFunctionType>,
                             functionItem: JSFunctionType,
                             typeSubstitutor: JSTypeSubstitutor,
                             parameterOwner: JSArgumentsHolder) {
    val signature = buildSignature(functionItem, typeSubstitutor, parameterOwner)
    val typedSignature = signature.parameters.joinToString(", ") { it.text }
    if (!typedSignatures.containsKey(typedSignature)) {
      typedSignatures.put(typedSignature, functionItem)
    }
  }

  private fun getResolvedPsiElements(methodExpression: JSExpression): Collection<PsiElement> {
    if (methodExpression is JSReferenceExpression) {
      // All resolve results are taken, so an overloaded or ambiguous name can produce several
      // elements.
      val results = methodExpression.multiResolve(true)
      if (results.isEmpty()) {
        return emptyList()
      }

      return toElements(results, false)
    }
    else if (methodExpression is JSIndexedPropertyAccessExpression) {
      val elements = mutableListOf<PsiElement>()

      var propertyName: String? = null
      val indexExpression = methodExpression.indexExpression
      // For obj["run"](...), the literal's string value "run" becomes the property name looked up
      // on the qualifier's type.
      if (indexExpression is JSLiteralExpression) {
        val value = indexExpression.stringValue
        if (value != null) {
          propertyName = value
        }
      }

      // A symbol-reference index uses its source text in brackets as the property name and
      // overrides any literal value set above.
      if (JSPsiImplUtils.isSymbolRef(indexExpression)) {
        propertyName = "[${indexExpression!!.text}]"
      }

      if (propertyName != null) {
        var qualifierType = getExpressionJSType(methodExpression.qualifier)
        qualifierType = JSTypeUtils.getValuableType(qualifierType, methodExpression)
        if (qualifierType != null) {
          val recordType = qualifierType.asRecordType()
          val propertySignature = recordType.findPropertySignature(propertyName)
          if (propertySignature != null) {
            var source = propertySignature.memberSource
            // A union member source is skipped as a whole. For a composite function signature, the
            // sources of each non-union part are still collected.
            if (!source.isUnion) {
              elements.addAll(source.allSourceElements)
            }
            else if (propertySignature is JSCompositeFunctionPropertySignatureImpl) {
              for (part in propertySignature.members) {
                source = part.memberSource
                if (!source.isUnion) {
                  elements.addAll(source.allSourceElements)
                }
              }
            }
          }
        }
      }

      return elements
    }
    else {
      // Only the two expression kinds dispatched by
      // fillSignaturesForReferenceOrIndexAccessExpression are accepted.
      throw UnsupportedOperationException("Expression " + methodExpression.javaClass + " is not supported")
    }
  }

  private fun deduplicateSignatures(items: List<JSFunctionItem>,
                                    typeSubstitutor: JSTypeSubstitutor,
                                    argList: JSArgumentsHolder): Sequence<JSFunctionType> {
    // Insertion order is kept, so signatures appear in the order their items were resolved.
    val typedSignatures = LinkedHashMap<String, JSFunctionType>(items.size)
    items.forEach {
      mapToFunction(it, typeSubstitutor).let { function ->
        doAddSignature(typedSignatures, function, typeSubstitutor, argList)
      }
    }
    return typedSignatures.values.asSequence()
  }

  private fun getFunctionItems(methodExpression: JSExpression, elements: Collection<PsiElement>): List<JSFunctionItem> {
    val items = LinkedList<JSFunctionItem>()

    elements.forEach {
      // A proxy implicit element is replaced by its backing element before function items are
      // computed from it.
      val element = if (it is TypeScriptProxyImplicitElementWithBackingItem) it.backingElement else it
      val functionItems = getFunctionItems(methodExpression, element)
      if (!functionItems.isEmpty()) {
        items.addAll(functionItems)
      }
    }

    // If no resolved element yields a function item, the callee's own implicit functions are used
    // instead.
    if (items.isEmpty()) {
      return methodExpression.implicitFunctions
    }
    return items
  }

  private fun getTypeSubstitutor(methodExpression: JSExpression, qualifier: JSExpression?, items: List<JSFunctionItem>): JSTypeSubstitutor {
    val firstFunction = items.firstOrNull()
    // For a TypeScript member, generics are evaluated from the call site. Otherwise the generic
    // arguments come from the namespace matching the qualifier's type, and EMPTY is used when
    // there are none.
    if (firstFunction is TypeScriptFunction) {
      return TypeScriptGenericTypesEvaluator.getInstance().getTypeSubstitutorForMember(firstFunction, methodExpression)
    }

    if (qualifier != null) {
      val qualifierType = getExpressionJSType(qualifier)
      if (qualifierType != null) {
        val namespace = getNamespaceMatchingType(qualifierType, false)
        if (namespace != null) {
          return coalesce(JSTypeWithOuterGenerics.getGenericArguments(namespace), JSTypeSubstitutor.EMPTY)
        }
      }
    }

    return JSTypeSubstitutor.EMPTY
  }

  private fun getElementsWithConstructors(parent: JSCallLikeExpression, elements: Collection<PsiElement>): Collection<PsiElement> {
    // A call-like expression without a method expression leaves the elements unchanged.
    val methodExpression = parent.methodExpression ?: return elements

    if (parent is JSNewExpression) {
      val newElements = ArrayList<PsiElement>(elements.size)

      for (element in elements) {
        // A class is replaced by zero or more constructors from resolveES6Constructor, and results
        // with a null element are dropped. Non-class elements pass through unchanged, and calls
        // that are not `new` keep the original collection.
        if (element is JSClass) {
          val constructorResults = resolveES6Constructor(element, methodExpression)
          for (result in constructorResults) {
            val resultConstructor = result.element
            if (resultConstructor != null) {
              newElements.add(resultConstructor)
            }
          }
        }
        else {
          newElements.add(element)
        }
      }

      return newElements
    }
    return elements
  }

  private fun getFunctionItems(methodExpression: JSExpression, element: PsiElement): Collection<JSFunctionItem> {
    val functionItem = calculatePossibleFunctionCarefully(element, methodExpression)
    // A TypeScript function expands to all of its overload signatures. Otherwise the result is a
    // list of one item, or an empty list when no function was found.
    return if (functionItem is TypeScriptFunction) getAllOverloadSignatures(functionItem) else createMaybeSingletonList(functionItem)
  }

  /**
   * Imported AMD module variables passed as arguments.
   */
  fun calculatePossibleFunctionCarefully(resolveResult: PsiElement, methodExpression: PsiElement?): JSFunctionItem? {
    // A parameter that refers to an AMD module is replaced by that module before the function is
    // computed. Every other element, and a parameter with no module, is used as it is.
    val module = (resolveResult as? JSParameter)?.let { findReferencedModule(it) }
    return calculatePossibleFunction(module ?: resolveResult, methodExpression, false)
  }
}
