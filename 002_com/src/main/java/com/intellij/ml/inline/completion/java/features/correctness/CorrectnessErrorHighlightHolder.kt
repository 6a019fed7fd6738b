/*
 * Collects Java highlighting errors for a changed text range and sorts them into critical problems
 * and acceptable ones that an import or a created class could repair. A caller names the element
 * under check with updateCurrent, the highlighting pass reports errors through add, and
 * toErrorResults returns the final list. Each error passes through createProblem, which drops
 * errors caused by text that simply ends early, and then through the private add, which moves the
 * shared myCanBeFixed state. Because createProblem reads fixable, which earlier problems fill, the
 * order in which errors arrive decides which of them count as acceptable.
 */
package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.JavaErrorBundle
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder
import com.intellij.codeInsight.daemon.impl.quickfix.AddDefaultConstructorFix
import com.intellij.core.JavaPsiBundle
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiCallExpression
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiLocalVariable
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiTypeElement
import com.intellij.psi.PsiVariable
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset
import com.intellij.util.ThreeState

/**
 * When isMulti is true, every check tied to the end of changedRange is skipped, and parser errors
 * are always recorded.
 */
internal class CorrectnessErrorHighlightHolder(psiFile: PsiFile,
                                               private val changedRange: TextRange,
                                               private val extendedChangedRange: TextRange,
                                               private val isMulti: Boolean) : HighlightInfoHolder(psiFile) {
  /**
   * Kept separate so that a method header with no body, which stops at the range end, is still
   * reported.
   */
  val expectedLBraceOrSemicolon = JavaPsiBundle.getMessage("expected.lbrace.or.semicolon")

  /**
   * Parser messages for closing or terminating tokens that text cut off at the end of changedRange
   * is expected to lack.
   */
  private val acceptableErrorDescription = setOf(
    JavaPsiBundle.getMessage("expected.rbrace"),
    JavaPsiBundle.getMessage("expected.rbracket"),
    JavaPsiBundle.getMessage("expected.rparen"),
    JavaPsiBundle.getMessage("expected.semicolon"),
    expectedLBraceOrSemicolon,
    JavaPsiBundle.getMessage("expected.lbrace")
  )

  /**
   * Set by updateCurrent; add(HighlightInfo) ignores every info until an item has been set.
   */
  private var myCurrentItem: CheckItem? = null
  private val myCurrentElementProblems = ArrayList<CorrectnessProblem>()

  /**
   * Stays UNSURE until the first problem arrives. It becomes YES when the only problems so far are
   * acceptable repairable ones, and NO after any other problem. Once NO, it never changes back.
   */
  private var myCanBeFixed = ThreeState.UNSURE
  /**
   * Elements of accepted repairable problems. createProblem uses them to downgrade later errors to
   * acceptable.
   */
  private val fixable: MutableList<PsiElement> = mutableListOf()

  /**
   * Also true while no problem has been seen at all, because the state is then still UNSURE.
   */
  fun canBeFixed(): Boolean {
    return myCanBeFixed != ThreeState.NO
  }

  fun updateCurrent(item: CheckItem) {
    myCurrentItem = item
    val element = item.element
    if (element is PsiErrorElement) {

      // Skips an expected-token parser error that starts exactly at the end of changedRange. The
      // one exception is a method missing its body, which is still reported.
      if (!isMulti && acceptableErrorDescription.contains(element.errorDescription) &&
          element.startOffset == changedRange.endOffset &&
          (element.parent !is PsiMethod || element.errorDescription != expectedLBraceOrSemicolon)
      ) {
        return
      }

      // Parser errors are always critical and never repairable.
      val correctnessProblem = CorrectnessProblem(
        item.element,
        element.textRange.adjustRange(),
        Severity.CRITICAL,
        HighlightInfo.newHighlightInfo(HighlightInfoType.ERROR).description(element.errorDescription).range(element).create(),
        false
      )
      add(correctnessProblem)
    }


  }

  /**
   * A null range maps to changedRange. For a recursive item, a range lying fully outside
   * changedRange also maps to it: with changedRange [10,20] and range [25,30] the result is
   * [10,20]. A range that overlaps changedRange is kept.
   */
  private fun TextRange?.adjustRange(): TextRange {
    if (this == null) return changedRange
    if (myCurrentItem?.recursive == true) {
      if (this.startOffset > changedRange.endOffset || this.endOffset < changedRange.startOffset) {
        return changedRange
      }
    }

    return this
  }

  /**
   * Only ERROR severity is considered. The base holder keeps an info only when it is critical, so
   * acceptable errors never reach super and this returns false for them.
   */
  override fun add(info: HighlightInfo?): Boolean {
    if (info == null) return false
    if (info.severity == HighlightSeverity.ERROR) {
      val currentElement = myCurrentItem?.element ?: return false
      val correctnessProblem = createProblem(currentElement, info)
      if (correctnessProblem != null) {
        add(correctnessProblem)
        if (correctnessProblem.severity == Severity.CRITICAL) return super.add(info)
      }
    }
    return false
  }

  /**
   * Returns null to ignore the error. Otherwise it returns an acceptable repairable problem or a
   * critical one.
   */
  private fun createProblem(currentElement: PsiElement, info: HighlightInfo): CorrectnessProblem? {
    // There could be no return statement in the source function
    if (currentElement.parent?.parent is PsiMethod &&
        currentElement.node?.elementType == JavaTokenType.RBRACE &&
        info.description == JavaErrorBundle.message("missing.return.statement") &&
        currentElement.startOffset == changedRange.endOffset
    ) {
      return null
    }

    // Includes currentElement itself, because strict is false.
    val parentClass = PsiTreeUtil.getParentOfType(currentElement, PsiClass::class.java, false)
    if (
      (currentElement is PsiClass || currentElement.parent is PsiClass ||
       currentElement is PsiMethod || currentElement.parent is PsiMethod) && parentClass != null
    ) {
      // skip error if we have fix (Create constructor or implement abstract method or something)
      if (info.hasFix<AddDefaultConstructorFix>()) return null
    }

    // no calls if no resolved methods
    if (!isMulti && currentElement is PsiCallExpression) {
      val argumentList = currentElement.argumentList
      if (argumentList != null) {
        val expressions = argumentList.expressions
        if (expressions.isEmpty()) {
          // The text ends right after an opening parenthesis, and the error covers exactly the
          // empty argument list. If the method resolves and takes parameters, the arguments have
          // simply not been typed yet.
          if (argumentList.firstChild?.textMatches("(") == true
            && argumentList.firstChild?.textRange?.endOffset == changedRange.endOffset
            && argumentList.textRange.startOffset == info.startOffset
            && argumentList.textRange.endOffset == info.endOffset
          ) {
            val resolvedMethod = currentElement.resolveMethod()
            if (resolvedMethod != null && resolvedMethod.parameters.isNotEmpty()) return null
          }
        }
      }
    }

    // no calls for not resolved methods
    if (!isMulti && currentElement is PsiExpressionList) {
      val expressions = currentElement.expressions
      if (expressions.isEmpty()) {
        if (currentElement.firstChild?.textMatches("(") == true
          && currentElement.firstChild?.textRange?.endOffset == changedRange.endOffset
        ) {
          // Same idea for a call whose method does not resolve under its empty argument list.
          val expression = currentElement.parent as? PsiMethodCallExpression
          val methodExpression = expression?.methodExpression
          val methodName = methodExpression?.referenceName

          if (methodExpression != null && methodName != null &&
              info.description == JavaErrorBundle.message("cannot.resolve.method", methodName + "()")
          ) {
            // Incomplete candidates count, so a name that exists with other parameters is not
            // reported.
            val results = methodExpression.multiResolve(true)
            if (results.isNotEmpty()) return null
          }
        }
      }
    }

    if (currentElement is PsiClass || currentElement.parent is PsiClass) {
      // skip error if we have fix (Create constructor or implement abstract method or something)
      if (info.hasFix<AddDefaultConstructorFix>()) return null
    }

    if (!isMulti && currentElement is PsiVariable) {
      // skip error if we have fix (Create constructor or implement abstract method or something)
      if (info.hasFix<AddDefaultConstructorFix>()) return null
    }

    // In multi mode, an initializer whose type cannot be computed suppresses the error on its
    // local variable.
    if (isMulti && currentElement is PsiLocalVariable) {
      if (currentElement.initializer != null && currentElement.initializer?.type == null) {
        return null
      }
    }

    // An unresolved reference that an import could fix becomes acceptable and repairable.
    val reference = findBrokenReference(currentElement, info)
    if (reference != null) {
      return CorrectnessProblem(currentElement, TextRange(info.startOffset, info.endOffset).adjustRange(),
                                Severity.ACCEPTABLE, info, true)
    }

    // True when the info offers a default-constructor, import or create-class fix.
    val hasAnyFix = info.hasFix<AddDefaultConstructorFix>() || info.findRegisteredQuickFix { a, b ->
      val fix = a.action.asModCommandAction() ?: a.action
      if (fix is AddImportFixHack) {
        fix
      }
      else {
        null
      }
    } != null || info.findRegisteredQuickFix { a, b ->
      val fix = a.action.asModCommandAction() ?: a.action
      if (fix is CreateClassFix) {
        fix
      }
      else {
        null
      }
    } != null

    var breakToAcceptable = false

    if (hasAnyFix) {
      // A fixable error is downgraded only if an earlier problem already registered a fixable
      // element.
      breakToAcceptable = fixable.isNotEmpty()
    }

    if (!breakToAcceptable) {
      // A variable error is downgraded when a registered fixable element lies inside that
      // variable.
      if (currentElement is PsiVariable) {
        breakToAcceptable = fixable.any { e ->
          PsiTreeUtil.isAncestor(currentElement, e, false)
        }
      }
    }

    if (!breakToAcceptable) {
      return CorrectnessProblem(currentElement, TextRange(info.startOffset, info.endOffset).adjustRange(),
                                Severity.CRITICAL, info, false)
    }
    else {
      return CorrectnessProblem(currentElement, TextRange(info.startOffset, info.endOffset).adjustRange(),
                                Severity.ACCEPTABLE, info, true)
    }
  }


  /**
   * Records the problem and moves myCanBeFixed. Any problem that is not acceptable, repairable and
   * inside changedRange sets NO. Without the registry flag, a second repairable problem also sets
   * NO, because YES is reached only from UNSURE.
   */
  private fun add(problem: CorrectnessProblem) {
    myCurrentElementProblems.add(problem)
    // An unresolved code reference inside changedRange with no repair sets NO. The else branch
    // below does the same for every non-repairable problem.
    if (problem.info?.type?.attributesKey == CodeInsightColors.WRONG_REFERENCES_ATTRIBUTES) {
      if (problem.element?.textRange?.intersects(changedRange) == true) {
        if (problem.element is PsiJavaCodeReferenceElement) {
          // do not fasten excessively
          if (!problem.canBeRepaired) {
            myCanBeFixed = ThreeState.NO
          }
        }
      }
    }

    if (problem.severity == Severity.ACCEPTABLE && problem.canBeRepaired && problem.location.intersects(changedRange)) {
      if (myCanBeFixed == ThreeState.UNSURE ||
          (myCanBeFixed == ThreeState.YES && Registry.`is`("full.line.java.multi.unresolved.references"))) {
        myCanBeFixed = ThreeState.YES
        problem.element?.let { fixable.add(it) }
      }
      else {
        myCanBeFixed = ThreeState.NO
      }
    }
    else {
      myCanBeFixed = ThreeState.NO
    }
  }

  /**
   * When the state is YES, only the repairable problems are returned. Otherwise each repairable
   * problem is returned as critical and non-repairable.
   */
  fun toErrorResults(): JavaErrorEnrichmentTool.ErrorResults {
    if (myCanBeFixed == ThreeState.YES) {
      return JavaErrorEnrichmentTool.ErrorResults(myCurrentElementProblems.filter { it.severity != Severity.CRITICAL })
    }
    else {
      return JavaErrorEnrichmentTool.ErrorResults(myCurrentElementProblems.map {
        if (it.canBeRepaired) {
          CorrectnessProblem(it.element, it.location, Severity.CRITICAL, it.info, false)
        }
        else it
      })
    }
  }

  /**
   * Unwraps a mod-command action before the type test, so fixes of both kinds are matched.
   */
  private inline fun <reified T> HighlightInfo.hasFix(): Boolean {
    return this.findRegisteredQuickFix { a, b ->
      (a.action.asModCommandAction()
       ?: a.action)
        .let { f -> if (f is T) f else null }
    } != null
  }

  /**
   * Returns the element that needs an import, or null. Wrong-reference code references must touch
   * extendedChangedRange. Reference expressions and type elements are checked only when the
   * registry flag is on.
   */
  private fun findBrokenReference(currentElement: PsiElement?, info: HighlightInfo): PsiElement? {
    if (currentElement is PsiJavaCodeReferenceElement &&
        info.type.attributesKey == CodeInsightColors.WRONG_REFERENCES_ATTRIBUTES &&
        currentElement.textRange.intersects(extendedChangedRange)) {
      return findImportedReference(currentElement)
    }
    else {
      if (currentElement is PsiReferenceExpression || currentElement is PsiTypeElement) {
        if (Registry.`is`("full.line.java.multi.unresolved.references")) {
          return findImportedReference(currentElement)
        }
      }
    }
    return null
  }

  private fun findImportedReference(originalElement: PsiElement?): PsiElement? {
    var currentElement = originalElement ?: return null
    if (currentElement is PsiTypeElement) {
      // A type element is checked through its first child, normally its class reference.
      if (currentElement.children.isNotEmpty()) currentElement = currentElement.firstChild!!
    }
    // Runs before the reference-expression branch, so a reference expression is first tried as an
    // import.
    if (currentElement is PsiJavaCodeReferenceElement) {
      val importClassFix = JavaCorrectnessImportClassFix(currentElement)
      if (importClassFix.classesToImport.isNotEmpty()) {
        return currentElement
      }
    }

    // A resolved method means nothing is broken. Otherwise the search moves to the method
    // expression.
    if (currentElement is PsiMethodCallExpression) {
      val resolveMethod = currentElement.resolveMethod()
      if (resolveMethod != null) return null

      return findImportedReference(currentElement.methodExpression)
    }

    if (currentElement is PsiNewExpression) {
      return findImportedReference(currentElement.classReference)
    }

    if (currentElement is PsiReferenceExpression) {
      val resolved = currentElement.resolve()
      if (resolved == null) {
        // An unresolved name is traced through its qualifier, so in a.b an unimportable a is
        // found.
        return findImportedReference(currentElement.qualifierExpression)
      }
      // A variable declared in this file within changedRange is returned unless its class type
      // resolves. A variable with a non-class type is returned as well.
      if (resolved is PsiVariable && resolved.containingFile == currentElement.containingFile) {
        if (changedRange.intersects(resolved.textRange)) {
          val variableType = resolved.type
          return if (variableType is PsiClassType) {
            // a variable whose class type resolves is not a broken reference,
            // one whose class type does not resolve still needs an import
            if (variableType.resolve() != null) null
            else resolved
          }
          else resolved
        }
      }
    }
    return null
  }
}
