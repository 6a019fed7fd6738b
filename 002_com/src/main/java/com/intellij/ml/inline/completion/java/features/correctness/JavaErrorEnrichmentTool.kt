/*
 * Checks whether a Java inline-completion suggestion breaks the code, by analysing a copy of the
 * file that already contains the suggestion at suggestionRange. run first asks
 * collectCorrectnessErrors for highlighting problems. That method first tries cheap early
 * rejections: brace stealing and fixed patterns. It then runs the highlighting visitors over the
 * elements covering the range and over related semantic elements, and finally appends custom
 * checks. Each problem is mapped to an offset inside the suggestion text and named after a
 * matching JavaErrorMessages entry. The fixed inspection list in the companion runs only when no
 * highlighting error survives that mapping.
 */
package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType.ERROR
import com.intellij.codeInspection.ExplicitTypeCanBeDiamondInspection
import com.intellij.codeInspection.JavaApiUsageInspection
import com.intellij.codeInspection.OverwrittenKeyInspection
import com.intellij.codeInspection.deprecation.MarkedForRemovalInspection
import com.intellij.core.JavaPsiBundle
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.java.analysis.JavaAnalysisBundle
import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.RawEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.features.correctness.SpecialRange
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.ml.inline.completion.java.features.isMultiline
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAssignmentExpression
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiExpressionStatement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiJavaToken
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.PsiStatement
import com.intellij.psi.PsiSwitchBlock
import com.intellij.psi.PsiTryStatement
import com.intellij.psi.PsiVariable
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.tree.JavaElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.util.JavaPsiConstructorUtil
import com.intellij.util.containers.mapSmart
import com.intellij.util.containers.toMutableSmartList
import com.siyeh.ig.style.CStyleArrayDeclarationInspection

/**
 * isCloud only matters in customErrors, where a true value skips the annotation check.
 */
@Suppress("LoggingSimilarMessage")
internal class JavaErrorEnrichmentTool(private val isCloud: Boolean) : RawEnrichmentTool() {

  companion object {
    @JvmStatic
    val logger: MLCompletionLogger = MLCompletionLogger(Logger.getInstance(Companion::class.java))

    /**
     * Shared by every instance; used only as the fallback in collectInspectionProblems.
     */
    private val inspections: List<JavaInspectionBasedEnrichmentTool> = listOf(
      JavaInspectionBasedEnrichmentTool(MarkedForRemovalInspection()),
      JavaInspectionBasedEnrichmentTool(ExplicitTypeCanBeDiamondInspection()),
      JavaInspectionBasedEnrichmentTool(CStyleArrayDeclarationInspection()),
      JavaInspectionBasedEnrichmentTool(OverwrittenKeyInspection()),
      JavaInspectionBasedEnrichmentTool(JavaApiUsageInspection())
    )
  }

  /**
   * Returns correctness ranges relative to the suggestion text, removing duplicates with
   * distinct(); an empty list means nothing was found or the original file is not Java.
   */
  override fun run(
    editor: Editor,
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    fileWithSuggestion: PsiFile,
    suggestionRange: TextRange,
  ): List<SpecialRange> {
    if (originalFile.language !is JavaLanguage) return emptyList()

    val errors = collectCorrectnessErrors(
      psiFile = fileWithSuggestion,
      currentChangedRange = suggestionRange,
      suggestion = suggestion,
      originalFile = originalFile,
    )
    // Problems whose location cannot be expressed inside the suggestion make
    // getLocationInSuggestion return null and are dropped here.
    return errors.errors
             .mapNotNull { problem ->
               val locationInSuggestion = getLocationInSuggestion(problem.location, suggestionRange.startOffset, suggestion) ?: return@mapNotNull null
               // The highlight description is matched against JavaErrorMessages; a problem without
               // info, such as the default negative result, or an unmatched message is reported as
               // JEM_UNKNOWN.
               val error = problem.info?.description?.let(JavaErrorMessages::fromMessage)?.name ?: "JEM_UNKNOWN"
               CorrectnessError(
                 location = locationInSuggestion,
                 severity = problem.severity,
                 shortMessage = error
               )
             }
             .ifEmpty {
               // Inspections run only when no highlighting error could be mapped into the
               // suggestion.
               collectInspectionProblems(
                 currentFile = fileWithSuggestion,
                 currentRange = suggestionRange,
                 originalFile = originalFile,
                 suggestion = suggestion,
               )
             }
             .distinct()
  }

  private fun collectInspectionProblems(
    currentFile: PsiFile,
    currentRange: TextRange,
    originalFile: PsiFile,
    suggestion: String,
  ): List<SpecialRange> {
    val toolWrappers = inspections.map { it.toolWrapper }
    if (toolWrappers.isEmpty()) return emptyList()

    // Every PSI node under the target elements that falls inside the range becomes input for the
    // inspections.
    val elements = findTargetElements(currentFile, currentRange).flatMap { element ->
      SyntaxTraverser.psiTraverser(element).onRange(currentRange).toList()
    }
    // Keyed by tool id so the shared runner can find the wrapper for each tool it runs.
    val activeTools = inspections.associateBy { it.toolWrapper.id }
    return SuggestionEnricherBase.runInspectionBasedEnrichmentTools(toolWrappers, activeTools, originalFile, currentRange.startOffset,
                                                                    suggestion, currentFile, elements)
      .distinct()
  }

  data class ErrorResults(val errors: List<CorrectnessProblem>)

  private fun collectCorrectnessErrors(
    psiFile: PsiFile,
    currentChangedRange: TextRange,
    suggestion: String,
    originalFile: PsiFile,
  ): ErrorResults {
    /**
     * A single critical problem spanning the whole suggestion with no highlight info; it is
     * returned whenever the boundary leaves or the target elements cannot be found.
     */
    val negativeResultByDefault = ErrorResults(listOf(
      CorrectnessProblem(
        element = null,
        location = currentChangedRange,
        severity = Severity.CRITICAL,
        info = null,
        canBeRepaired = false,
      )
    ))

    val isMulti = isMultiline(suggestion)
    /**
     * The holder receives both the exact range and an extended one, plus the multiline flag, so it
     * can decide which reported highlights belong to the suggestion.
     */
    val problemHolder = CorrectnessErrorHighlightHolder(
      psiFile, currentChangedRange,
      createExtendedTextRange(currentChangedRange, psiFile),
      isMulti
    )
    val highlightingVisitor = CorrectnessHighlightVisitor(problemHolder)

    /**
     * findElementAt returns null past the end of the file, so a suggestion that ends the file
     * gives the default negative result.
     */
    val endElement = psiFile.findElementAt(currentChangedRange.endOffset) ?: return negativeResultByDefault
    /**
     * An empty range at offset 0 would give offset -1 for the last suggested character, so it is
     * rejected before that lookup.
     */
    if (currentChangedRange.endOffset - 1 < 0) return negativeResultByDefault
    val prevEndElement = psiFile.findElementAt(currentChangedRange.endOffset - 1) ?: return negativeResultByDefault
    val startElement = psiFile.findElementAt(currentChangedRange.startOffset) ?: return negativeResultByDefault

    /**
     * Only multiline suggestions are tested for brace stealing, from the last suggested character
     * and from the first.
     */
    if (isMulti && (isBraceStealing(currentChangedRange, prevEndElement, originalFile) ||
                    isBraceStealing(currentChangedRange, startElement, originalFile))) {
      // The unexpected-token error is placed on the element just after the suggestion.
      val info = HighlightInfo.newHighlightInfo(ERROR)
        .description(JavaPsiBundle.message("unexpected.token"))
        .range(endElement)
        .create()
      return ErrorResults(listOf(CorrectnessProblem(null, currentChangedRange, Severity.CRITICAL, info, canBeRepaired = false)))
    }

    val targetElements = findTargetElements(psiFile, currentChangedRange)
    if (targetElements.isEmpty()) return negativeResultByDefault

    /**
     * Fixed pattern checks end the analysis early when one of them matches.
     */
    val error = hardcodedCorrectnessError(psiFile, targetElements, currentChangedRange)
    if (error != null) return error

    /**
     * Each target element is analysed with its whole subtree.
     */
    val items = targetElements.mapSmart { CheckItem(it, recursive = true) }.toMutableSmartList()
    /**
     * If the token just after the suggestion is outside the last target, it is added as a
     * non-recursive item so errors on it are still reported.
     */
    if (!PsiTreeUtil.isAncestor(targetElements.last(), endElement, true)) {
      items.add(CheckItem(endElement, recursive = false))
    }
    items.addAll(findAdditionalSemanticElements(targetElements, psiFile, currentChangedRange))
    /**
     * Order is defined by ItemComparator; sorting is skipped for a single item.
     */
    if (items.size > 1) {
      items.sortWith(ItemComparator())
    }
    for (item in items) {
      // The holder must know the current item before analysis so that it can attribute the
      // highlights produced for it.
      problemHolder.updateCurrent(item)
      val element = item.element
      try {
        if (item.recursive) {
          // Recursive items are walked by CorrectnessErrorVisitor inside analyze, which sets the
          // highlighting context for the file; non-recursive items are visited directly.
          highlightingVisitor.analyze(psiFile, false, problemHolder) {
            item.element.accept(CorrectnessErrorVisitor(item, currentChangedRange, problemHolder, highlightingVisitor))
          }
        }
        else {
          element.accept(highlightingVisitor)
        }
      }
      catch (e: Throwable) {
        // Control-flow exceptions such as cancellation must propagate; other failures are logged
        // and the loop continues with the next item.
        if (e is ControlFlowException) {
          throw e
        }
        logger.warn("Error during analysis for full line completion", e)
      }
    }

    val result = problemHolder.toErrorResults()

    /**
     * Custom errors are appended after the highlighting errors, so both sets reach run.
     */
    val custom = customErrors(psiFile, targetElements, currentChangedRange)
    return ErrorResults(errors = result.errors + custom.errors)
  }

  /**
   * Walks from targetElement up through its parents while the suggestion covers the end of the
   * element's deepest last leaf or the start of its deepest first leaf. It returns true when the
   * suggestion supplies a closing bracket whose opener lies before the range in a way that does
   * not match the original file. For example, original code `{ a(); }` becomes `{ a(); } b(); }`
   * when a suggestion adds `} b();` after `a();`.
   */
  private fun isBraceStealing(
    currentChangedRange: TextRange,
    targetElement: PsiElement,
    originalFile: PsiFile,
  ): Boolean {
    for (current in generateSequence(targetElement) { it.parent }) {
      val lastChild = PsiTreeUtil.getDeepestLast(current)
      val firstChild = PsiTreeUtil.getDeepestFirst(current)
      // TextRange.contains(int) excludes the end offset, so a leaf ending exactly at the range end
      // is checked separately; the same applies to the start offset below.
      val containsLast = currentChangedRange.contains(lastChild.textRange.endOffset)
                         || currentChangedRange.endOffset == lastChild.textRange.endOffset
      val containsFirst = currentChangedRange.contains(firstChild.textRange.startOffset)
                          || currentChangedRange.startOffset == firstChild.textRange.startOffset
      if (containsLast || containsFirst) {
        val rElementType = lastChild.elementType
        // The last leaf is a closing bracket only when it is a key in brackets; the value is the
        // matching opening type.
        val lElementType = brackets[rElementType]
        if (lElementType != null && !containsFirst) {
          val parent = lastChild.parent!!
          // Looks for the opener among the same parent's children, starting before the suggestion;
          // without one, the next ancestor is tried.
          val lElement = parent.children.firstOrNull {
            lElementType == it.elementType && !currentChangedRange.contains(it.textRange.startOffset)
          } ?: continue
          // The original file must have the same opener at that offset; a missing or different
          // element means the suggestion changed the bracket structure.
          val lOriginalElement = originalFile.findElementAt(lElement.textRange.startOffset) ?: return true
          if (lElementType != lOriginalElement.elementType) return true

          val originalParent = lOriginalElement.parent!!
          val rOriginalElement = originalParent.children.firstOrNull { rElementType == it.elementType } ?: return true
          // The original closer lies inside the suggestion range, so it was overwritten. This
          // counts as stealing only when the next code leaf after current is a non-bracket that is
          // also inside the range.
          if (currentChangedRange.contains(rOriginalElement.textRange.startOffset)) {
            val nextCodeLeaf = PsiTreeUtil.nextCodeLeaf(current)
            if (nextCodeLeaf != null && !brackets.containsKey(nextCodeLeaf.node?.elementType) &&
                currentChangedRange.contains(nextCodeLeaf.textRange)) {
              return true
            }
          }
          else {
            // The original closer lies after the range, so the suggested closer duplicates it.
            return true
          }
        }
      }
      else {
        // The climb stops at the first ancestor whose first and last leaves both lie outside the
        // suggestion.
        break
      }
    }
    return false
  }

  /**
   * Returns a critical result for one of three fixed patterns, or null when none matches.
   */
  private fun hardcodedCorrectnessError(
    psiFile: PsiFile,
    targetElements: List<PsiElement>,
    currentChangedRange: TextRange,
  ): ErrorResults? {
    val startBoundaryElement = psiFile.findElementAt(currentChangedRange.startOffset)
    if (startBoundaryElement != null) {
      val prevLeaf = PsiTreeUtil.prevLeaf(startBoundaryElement)
      // A parse error directly before the suggestion means it continues broken code; the parser's
      // own description is reported over the whole range.
      if (prevLeaf is PsiErrorElement) {
        return ErrorResults(listOf(CorrectnessProblem(null, currentChangedRange, Severity.CRITICAL,
                                                      HighlightInfo.newHighlightInfo(ERROR).description(prevLeaf.errorDescription).range(currentChangedRange).create(),
                                                      canBeRepaired = false)))
      }
    }

    // Detects a suggestion that repeats the following statement. The single target must be a
    // variable or an assignment statement, and the next statement, or for a local variable the
    // statement after its declaration, has the same PSI class and identical text. For example, `x
    // = 1;` followed by `x = 1;` is rejected.
    val commonParent = if (targetElements.size == 1) targetElements.single() else null
    if (commonParent != null &&
        (commonParent is PsiVariable || commonParent is PsiExpressionStatement && commonParent.expression is PsiAssignmentExpression)) {
      var nextSibling = PsiTreeUtil.getNextSiblingOfType(commonParent, PsiStatement::class.java)
      if (nextSibling == null) {
        nextSibling = PsiTreeUtil.getNextSiblingOfType(commonParent.parent, PsiStatement::class.java)
      }
      if (nextSibling != null && (nextSibling.javaClass == commonParent.javaClass || nextSibling.javaClass == commonParent.parent?.javaClass) &&
          nextSibling.text == commonParent.text) { //code duplication
        return ErrorResults(listOf(CorrectnessProblem(null, currentChangedRange, Severity.CRITICAL,
                                                      HighlightInfo.newHighlightInfo(ERROR).description(JavaAnalysisBundle.message("reassign.variable.display.name"))
                                                        .range(commonParent).create(),
                                                      canBeRepaired = false)))
      }
    }

    // A suggestion touching a catch parameter is rejected unless the project's catch template text
    // equals the default one.
    for (targetElement in targetElements) {
      if (targetElement is PsiTryStatement) {
        var template: FileTemplate? = null
        var defaultTemplate: FileTemplate? = null
        for (catchSection in targetElement.catchSections) {
          val parameter = catchSection.parameter
          if (parameter?.textRange?.intersects(currentChangedRange) == true) {
            val errorResults = ErrorResults(listOf(CorrectnessProblem(null, currentChangedRange, Severity.CRITICAL,
                                                                      HighlightInfo.newHighlightInfo(ERROR)
                                                                        .description(JavaAnalysisBundle.message(
                                                                          "reassign.variable.display.name")).range(targetElement).create(),
                                                                      canBeRepaired = false)))

            // Templates are loaded at most once per try statement, and only when a catch parameter
            // intersects the range.
            if (template == null) {
              try {
                val fileTemplateManager = FileTemplateManager.getInstance(targetElement.project)
                template = fileTemplateManager.getCodeTemplate("Catch Statement Declaration.java")
                defaultTemplate = fileTemplateManager.getDefaultTemplate("Catch Statement Declaration.java")
              }
              catch (e: RuntimeException) {
                // If the template lookup throws, the catch change is rejected.
                return errorResults
              }
            }

            if (defaultTemplate?.text != template.text) {
              return errorResults
            }
          }
        }
      }
    }
    return null
  }

  /**
   * Extra checks after highlighting; they return at most one problem.
   */
  private fun customErrors(
    psiFile: PsiFile,
    targetElements: List<PsiElement>,
    currentChangedRange: TextRange,
  ): ErrorResults {
    val commonElement = if (targetElements.size == 1) targetElements.single() else null
    // The bound check keeps the offset one past the range end inside the file text.
    if (commonElement is PsiMethod && psiFile.textLength > currentChangedRange.endOffset + 1) {
      val body = commonElement.body
      if (body != null && currentChangedRange.intersects(body.textRange)) {
        // Looks at the element at endOffset + 1, skipping one whitespace node. If the visible code
        // there starts with `{` while the suggestion touches a method body, the whole body is
        // flagged.
        var nextElement: PsiElement? = psiFile.findElementAt(currentChangedRange.endOffset + 1)
        if (nextElement is PsiWhiteSpace) {
          nextElement = nextElement.nextSibling
        }
        if (nextElement != null) {
          nextElement = PsiTreeUtil.getDeepestVisibleFirst(nextElement)
        }
        if (nextElement is PsiJavaToken && nextElement.tokenType == JavaTokenType.LBRACE) {
          return ErrorResults(listOf(CorrectnessProblem(body, body.textRange, Severity.CRITICAL, null, canBeRepaired = false)))
        }
      }
    }

    val startElement = psiFile.findElementAt(currentChangedRange.startOffset)
    // The annotation check runs only when isCloud is false. The search for an enclosing annotation
    // stops at a member, and the whole annotation is flagged when CustomErrorFilter halts
    // processElements.
    if (!isCloud && startElement != null) {
      val psiAnnotation = PsiTreeUtil.getParentOfType(startElement, PsiAnnotation::class.java, false, PsiMember::class.java)
      if (psiAnnotation != null && !PsiTreeUtil.processElements(psiAnnotation, CustomErrorFilter(currentChangedRange))) {
        return ErrorResults(
          listOf(CorrectnessProblem(psiAnnotation, psiAnnotation.textRange, Severity.CRITICAL, null, canBeRepaired = false)))
      }
    }
    return ErrorResults(emptyList())
  }

  /**
   * Collects extra items whose errors may be caused by the suggestion even though they lie outside
   * the target elements.
   */
  private fun findAdditionalSemanticElements(
    targetElements: List<PsiElement>,
    psiFile: PsiFile,
    currentChangedRange: TextRange,
  ): Collection<CheckItem> {
    val result = ArrayList<CheckItem>()
    // Error elements at endOffset + 1 and at startOffset - 1, or their error-element parents, are
    // checked recursively; the bound checks keep both offsets inside the file.
    if (psiFile.textLength > currentChangedRange.endOffset + 1) {
      val nextElement = psiFile.findElementAt(currentChangedRange.endOffset + 1)
      val nextParent = nextElement?.parent
      if (nextElement is PsiErrorElement) {
        result.add(CheckItem(nextElement, true))
      }
      else if (nextParent is PsiErrorElement) {
        result.add(CheckItem(nextParent, true))
      }
    }
    if (0 <= currentChangedRange.startOffset - 1) {
      val previousElement = psiFile.findElementAt(currentChangedRange.startOffset - 1)
      val previousParent = previousElement?.parent
      if (previousElement is PsiErrorElement) {
        result.add(CheckItem(previousElement, true))
      }
      else if (previousParent is PsiErrorElement) {
        result.add(CheckItem(previousParent, true))
      }
    }

    if (targetElements.isEmpty()) {
      return result
    }

    val parent = targetElements[0].parent
    // A target directly in a switch body brings in the whole switch block, checked
    // non-recursively.
    if (parent is PsiCodeBlock && parent.parent is PsiSwitchBlock) {
      val switchBlock = parent.parent!!
      result.add(CheckItem(switchBlock, false))
    }

    for (element in targetElements) {
      val firstChild = element.firstChild
      // For a statement whose expression is a constructor call, SemanticVisitor walks the
      // enclosing method and adds items to result. With no enclosing method, an empty list is
      // returned, dropping any items gathered so far.
      if (element is PsiExpressionStatement && firstChild is PsiMethodCallExpression && JavaPsiConstructorUtil.isConstructorCall(firstChild)) {
        val enclosingMethod = PsiTreeUtil.getParentOfType(element, PsiMethod::class.java, true) ?: return emptyList()
        val visitor = SemanticVisitor(firstChild, result)
        enclosingMethod.accept(visitor)
      }

      if (element is PsiReturnStatement) {
        // A later return statement among the following siblings causes the whole method to be
        // checked recursively.
        val nextReturn = PsiTreeUtil.findSiblingForward(element, JavaElementType.RETURN_STATEMENT, null)
        if (nextReturn != null) {
          val psiMethod = PsiTreeUtil.getParentOfType(element, PsiMethod::class.java)
          if (psiMethod != null) {
            result.add(CheckItem(psiMethod, true))
          }
        }
      }
      if (element is PsiClass) {
        // Another class in the same Java file with the same name has its modifier list checked, so
        // a duplicate-class error can be reported there.
        val sameNameClass = (element.containingFile as? PsiJavaFile)
          ?.classes
          ?.firstOrNull { it != element && element.name == it.name }

        val nextModifierList = sameNameClass?.modifierList
        if (nextModifierList != null) {
          result.add(CheckItem(nextModifierList, true))
        }
      }
      if (element is PsiField) {
        // The first other field of the containing class with the same name has its name identifier
        // checked.
        val prevField = element.containingClass
                          ?.fields
                          ?.firstOrNull { it != element && element.name == it.name }

        if (prevField != null) {
          result.add(CheckItem(prevField.nameIdentifier, true))
        }
      }
    }
    return result
  }
}
