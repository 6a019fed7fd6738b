/*
 * Works out types of JavaScript and TypeScript PSI elements by asking a TypeScript language
 * service, with some local filtering and a shortcut for simple literals. The public methods pass a
 * request kind to the private getTypeFromService. That method skips elements inside JSDoc and
 * skips dumb mode. It then finds the service under a non-blocking read action with a timeout,
 * checks the service's kind and whether it has type evaluation enabled, and finally returns either
 * a type taken from a literal constant or the service's answer. In unit-test mode both the
 * constant-derived type and the service's type are computed and compared.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.ecma6.impl.jsdoc.JSDocSingleTypeImpl
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.FileOutsideOfImportGraphException
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptTypeRequestKind
import com.intellij.lang.typescript.lsp.BaseLspTypeScriptService
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import java.util.concurrent.atomic.AtomicBoolean

class TypeScriptCompilerEvaluationFacadeImpl(private val project: Project) : TypeScriptCompilerEvaluationFacade {
  /**
   * Set once through compareAndSet, so only the first isAnyEnabled call on this instance logs the
   * per-service option state.
   */
  private val useTypesFromServerStateLogged = AtomicBoolean(false)

  override fun isAnyEnabled(): Boolean {
    val allForProject = TypeScriptServiceHolder.getAllForProject(project)
    if (useTypesFromServerStateLogged.compareAndSet(false, true)) {
      for (languageService in allForProject) {
        val name = languageService::class.simpleName ?: continue

        // For this service kind the state is logged whether it is on or off; other services are
        // logged only when enabled.
        if (languageService is TypeScriptServerServiceImpl) {
          LOG.info("'Use types from server' option for $name state: ${languageService.isTypeEvaluationEnabled()}")
        }
        else if (languageService.isTypeEvaluationEnabled()) {
          LOG.info("'Use types from server' option for ${name} is enabled")
        }
      }
    }
    // An empty service list gives false.
    return allForProject.any { it.isTypeEvaluationEnabled() }
  }

  override fun getTypeFromService(element: PsiElement): JSType? {
    return getTypeFromService(element, TypeScriptTypeRequestKind.Default)
  }

  override fun getContextualTypeFromService(element: JSExpression, isForCompletion: Boolean): JSType? {
    return getTypeFromService(element, when {
      isForCompletion -> TypeScriptTypeRequestKind.ContextualCompletions
      else -> TypeScriptTypeRequestKind.Contextual
    })
  }

  /**
   * Gives null when the element or service cannot answer. When the service itself answers null,
   * the result is the any type, unless the fallback registry key is set.
   */
  private fun getTypeFromService(element: PsiElement, typeRequestKind: TypeScriptTypeRequestKind) : JSType? {
    if (!canAcceptElement(element)) return null
    if (DumbService.isDumb(element.project)) return null

    // Completion copies are mapped back to their original element, so the service is asked about
    // the real file.
    val adjustedElement = CompletionUtil.getOriginalOrSelf(element)
    // With no location provided, the element itself is used; unit tests throw instead, so a
    // missing location surfaces there.
    val adjustedEvaluationLocation = JSTypeEvaluationLocationProvider.typeEvaluationLocation?.let { CompletionUtil.getOriginalOrSelf(it) } ?: run {
      throwIfUnitTestMode("Type evaluation location has not been provided. Use JSTypeEvaluationLocationProvider.withTypeEvaluationLocation to provide information about evaluation location.")
      adjustedElement
    }
    // A null lookup result, from a timeout or no matching service, ends the call with null.
    val (virtualFile, languageService) = JSLanguageServiceUtil.nonBlockingReadActionWithTimeout {
      TypeScriptServiceHolder.getForElement(adjustedElement, adjustedEvaluationLocation)
    } ?: return null
    // Only these two service kinds are asked for types; any other service yields null.
    if (languageService !is BaseLspTypeScriptService && languageService !is TypeScriptCompilerService) {
      return null
    }

    if (!languageService.isTypeEvaluationEnabled()) return null
    if (!languageService.supportsTypeEvaluation(virtualFile, adjustedElement)) return null

    JSLanguageServiceUtil.assertServiceRequestAllowed()

    val projectFile = JSTypeEvaluationLocationProvider.typeEvaluationConfig?.configFile
    TypeScriptServerServiceImpl.assertTSConfigFileAllowedForTypeEvaluation(projectFile)

    // Only Default requests try the constant shortcut; contextual requests always go to the
    // service.
    val typeInQuickCase = when {
      typeRequestKind.isDefault -> getQuickTypeOfElement(adjustedElement)
      else -> null
    }
    val shouldCheckTypeInQuickCaseEquivalence = ApplicationManager.getApplication().isUnitTestMode

    // Outside tests a literal's constant type is returned without a service request. In tests the
    // service is still queried so the two results can be compared.
    if (typeInQuickCase != null && !shouldCheckTypeInQuickCaseEquivalence) return typeInQuickCase

    val rawTypeFromService = try {
      languageService.typeEvaluationSupport.getElementType(adjustedElement, typeRequestKind, virtualFile, projectFile)
    } catch (ignored: FileOutsideOfImportGraphException) {
      return null
    }

    val typeFromService = when {
      // Checked against the element as passed in, not the adjusted one; a literal expression's
      // literal type is copied with widening allowed.
      element is JSLiteralExpression && rawTypeFromService is JSLiteralType -> rawTypeFromService.copyWithAllowWidening(true)
      else -> rawTypeFromService
    }

    if (typeInQuickCase != null) {
      assert(shouldCheckTypeInQuickCaseEquivalence)
      // A mismatch is logged as an error only when the file has no parse error elements.
      if (!typeInQuickCase.isEquivalentTo(typeFromService, null) && !PsiTreeUtil.hasErrorElements(adjustedElement.containingFile)) {
        LOG.error("Types are not equivalent: $typeInQuickCase vs $typeFromService")
      }
    }

    // Null is returned here so the caller can use its own evaluation; without the registry key,
    // the any type with an empty TypeScript source is returned.
    if (typeFromService == null && Registry.`is`("typescript.compiler.evaluation.fallback")) return null
    return typeFromService ?: JSAnyType.get(JSTypeSource.EMPTY_TS)
  }

  /**
   * Only plain literals qualify: template strings, XML literals, regular expression literals and
   * literals directly under a reference list member are all left to the service.
   */
  private fun getQuickTypeOfElement(element: PsiElement): JSType? {
    return if (element is JSLiteralExpression
               && element !is JSStringTemplateExpression
               && element !is JSXmlLiteralExpression
               && !element.isRegExpLiteral
               && element.parent !is JSReferenceListMember
    ) JSTypeEvaluator.getTypeFromConstant(element) else null
  }

  private fun canAcceptElement(element: PsiElement): Boolean {
    return !isFromJSDoc(element)
  }

  /**
   * True when any ancestor is a JSDoc comment or one of the JSDoc type nodes listed.
   */
  private fun isFromJSDoc(element: PsiElement): Boolean {
    return element.parentOfTypes(JSDocComment::class,
                                 JSDocFunctionType::class,
                                 JSDocFunctionTypeParameter::class,
                                 JSDocSingleTypeImpl::class,
                                 JSDocDecoratedType::class) != null
  }

  /**
   * Tests fail fast with the exception, while normal runs only log a warning and keep evaluating.
   */
  private fun throwIfUnitTestMode(message: String) {
    val error = IllegalStateException(message)
    if (ApplicationManager.getApplication().isUnitTestMode) {
      throw error
    } else {
      LOG.warn(error)
    }
  }

  companion object {
    val LOG: Logger = Logger.getInstance(TypeScriptCompilerEvaluationFacadeImpl::class.java)
  }
}
