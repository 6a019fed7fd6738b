package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper
import com.intellij.ml.inline.completion.features.correctness.InspectionBasedEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.openapi.util.TextRange
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiRecursiveElementVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.tree.IElementType
import com.intellij.util.JavaPsiConstructorUtil
import java.io.File

/** An element to highlight, with ([recursive]) or without what is under it. */
internal data class CheckItem(val element: PsiElement, val recursive: Boolean)

/** Items in the order of their text; of two that start together, the larger first. */
internal class ItemComparator : Comparator<CheckItem> {
  override fun compare(a: CheckItem, b: CheckItem): Int =
    compareValuesBy(a, b, { it.element.textRange.startOffset }, { -it.element.textRange.length })
}

/** The closing brackets of Java, each with its opening one. */
internal val brackets: Map<IElementType, IElementType> = mapOf(
  JavaTokenType.RBRACE to JavaTokenType.LBRACE,
  JavaTokenType.RPARENTH to JavaTokenType.LPARENTH,
  JavaTokenType.RBRACKET to JavaTokenType.LBRACKET,
)

/** The outermost elements that lie wholly in [range], in the order of their text. */
internal fun findTargetElements(file: PsiFile, range: TextRange): List<PsiElement> =
  SyntaxTraverser.psiTraverser(file).onRange(range).filter { element ->
    val parent = element.parent
    // Whitespace and empty elements are skipped.
    element !is PsiWhiteSpace && element.textLength > 0 && range.contains(element.textRange) &&
    (parent == null || parent is PsiFile || !range.contains(parent.textRange))
  }

/** [range] grown to the whole tokens at its ends. */
internal fun createExtendedTextRange(range: TextRange, file: PsiFile): TextRange {
  val start = file.findElementAt(range.startOffset)?.textRange?.startOffset ?: range.startOffset
  // endOffset - 1 is the last character in the range; maxOf keeps an empty range at 0 from going
  // negative.
  val end = file.findElementAt(maxOf(range.endOffset - 1, 0))?.textRange?.endOffset ?: range.endOffset
  // min and max make sure the range never shrinks.
  return TextRange(minOf(start, range.startOffset), maxOf(end, range.endOffset))
}

/** Where [location] (in the file) meets the suggestion that starts at [suggestionStart], in offsets of the suggestion. */
internal fun getLocationInSuggestion(location: TextRange, suggestionStart: Int, suggestion: String): TextRange? =
  SuggestionEnricherBase.locationInSuggestion(location, TextRange(suggestionStart, suggestionStart + suggestion.length), suggestion)

/** Other `this(...)`/`super(...)` calls of the method than [call]: each is highlighted on its own. */
internal class SemanticVisitor(private val call: PsiMethodCallExpression, private val result: MutableCollection<CheckItem>) : PsiRecursiveElementVisitor() {
  override fun visitElement(element: PsiElement) {
    // Compared by identity, so the call itself is excluded.
    if (element is PsiMethodCallExpression && element !== call && JavaPsiConstructorUtil.isConstructorCall(element)) {
      result += CheckItem(element, false)
    }
    // PsiRecursiveElementVisitor descends only through this super call.
    super.visitElement(element)
  }
}

/** Runs one Java inspection on the elements of the suggestion. */
internal class JavaInspectionBasedEnrichmentTool(inspection: LocalInspectionTool) : InspectionBasedEnrichmentTool(inspection) {
  val toolWrapper = LocalInspectionToolWrapper(inspection)
}

/** The quick fix that imports the class a name stands for. */
internal class AddImportFixHack(val reference: PsiJavaCodeReferenceElement) : BaseIntentionAction()

/** The quick fix that creates the class a name stands for. */
internal class CreateClassFix(val reference: PsiJavaCodeReferenceElement) : BaseIntentionAction()

/** The classes (qualified names) of the project's Java files that the name of [reference] could be imported as. */
internal class JavaCorrectnessImportClassFix(private val reference: PsiJavaCodeReferenceElement) {
  val classesToImport: List<String>
    get() {
      // Without a referenced name there is nothing to look up.
      val name = reference.referenceName ?: return emptyList()
      // A project with no base path gives no classes.
      val root = File(reference.project.basePath ?: return emptyList())
      // The word boundary keeps Foo from matching FooBar.
      val declaration = Regex("""\b(?:class|interface|enum|record)\s+${Regex.escape(name)}\b""")
      // Every .java file under the root is read each time the getter runs. A file without a
      // package gives the bare name.
      return root.walk().filter { it.extension == "java" }.map { it.readText() }.filter { declaration.containsMatchIn(it) }
        .map { text -> (Regex("""^package\s+([\w.]+);""", RegexOption.MULTILINE).find(text)?.groupValues?.get(1)?.plus(".") ?: "") + name }
        .toList()
    }
}
