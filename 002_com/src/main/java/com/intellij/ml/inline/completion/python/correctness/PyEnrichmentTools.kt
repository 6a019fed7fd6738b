/*
 * Checks an inline-completion suggestion for Python by walking the plain token tree of the file
 * with the suggestion put in, without resolving anything through Python. Each tool extends
 * PyElementEnrichmentTool, whose run hands every element in the suggestion's range to problem and
 * turns each non-null severity and name into a CorrectnessError placed in the suggestion. The
 * private helpers read sibling lists: before gives the code siblings nearest first, after gives
 * those that follow, and items splits a bracket node at its commas. functions and definedNames use
 * these helpers to scan the whole file for declared functions and names.
 */
package com.intellij.ml.inline.completion.python.correctness

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.RawEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.features.correctness.SpecialRange
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.ml.inline.completion.features.correctness.SyntaxErrorEnrichmentTool
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.PlainTreeParser
import com.intellij.psi.util.descendants
import com.intellij.psi.util.elementType
import com.jetbrains.python.PyPsiBundle

/** A check of each element of a Python suggestion: [problem] names what is wrong with one, or gives null. */
internal abstract class PyElementEnrichmentTool : RawEnrichmentTool() {
  /**
   * Returns the severity and short name of the problem with element, or null when there is none;
   * file is the copy with the suggestion, originalFile the file before it.
   */
  abstract fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>?

  override fun run(
    editor: Editor,
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    fileWithSuggestion: PsiFile,
    suggestionRange: TextRange,
  ): List<SpecialRange> = SuggestionEnricherBase.elementsInRange(fileWithSuggestion, suggestionRange).mapNotNull { element ->
    val (severity, name) = problem(element, fileWithSuggestion, originalFile) ?: return@mapNotNull null
    // A problem whose element's range cannot be placed in the suggestion is dropped, since
    // locationInSuggestion then gives null.
    SuggestionEnricherBase.locationInSuggestion(element.textRange, suggestionRange, suggestion)?.let { CorrectnessError(it, severity, name) }
  }
}

/**
 * Words that the unresolved-reference check never reports.
 */
private val KEYWORDS = setOf("def", "class", "return", "if", "elif", "else", "for", "while", "in", "not", "and", "or", "is", "import", "from",
                             "as", "pass", "lambda", "with", "try", "except", "finally", "raise", "yield", "break", "continue", "global",
                             "nonlocal", "assert", "del", "async", "await")
/**
 * Names taken as always defined, so the unresolved-reference check passes them even when the file
 * gives them nowhere.
 */
private val BUILTINS = setOf("print", "len", "range", "str", "int", "float", "bool", "list", "dict", "set", "tuple", "True", "False", "None",
                             "self", "open", "isinstance", "enumerate", "zip", "sum", "min", "max", "abs", "sorted", "super", "object",
                             "type", "Exception", "ValueError", "KeyError", "TypeError", "map", "filter", "getattr", "setattr", "hasattr",
                             "delattr", "any", "all", "iter", "next", "reversed", "repr", "round", "input", "callable", "property",
                             "staticmethod", "classmethod")

private fun isCode(element: PsiElement) = element.elementType != TokenType.WHITE_SPACE
/**
 * Code siblings after element, in order; identity comparison finds element itself, and an element
 * without a parent gives an empty list.
 */
private fun after(element: PsiElement) = element.parent?.children.orEmpty().dropWhile { it !== element }.drop(1).filter(::isCode)
/**
 * Code siblings before element, nearest first, so firstOrNull is the token just left of it: for f
 * in 'def f' it is 'def'.
 */
private fun before(element: PsiElement) = element.parent?.children.orEmpty().takeWhile { it !== element }.filter(::isCode).reversed()
private fun isWord(element: PsiElement?) = element.elementType == PlainTreeParser.WORD
/**
 * True for a bracket node opened by '(' right after a word, unless that word follows 'def': in
 * 'f(1)' the group is a call, in 'def f(a)' it is not.
 */
private fun isCall(group: PsiElement) = group.firstChild?.text == "(" && isWord(before(group).firstOrNull()) && before(group).getOrNull(1)?.text != "def"

/** The parts of a bracket node between its commas, white space left out. */
private fun items(group: PsiElement): List<List<PsiElement>> {
  // Drops the opening and closing bracket, then starts a new part at each comma; empty parts are
  // removed, so '()' and a trailing comma add no item. Example: '(1, b=2)' gives [[1], [b, =, 2]].
  val inner = group.children.drop(1).dropLast(1).filter(::isCode)
  return inner.fold(mutableListOf(mutableListOf<PsiElement>())) { parts, e -> parts.apply { if (e.text == ",") add(mutableListOf()) else last() += e } }
    .filter { it.isNotEmpty() }
}

/**
 * An item like 'b=2': a word, then '=', then anything but another '=', so an '=' followed by a
 * second '=' is not taken as a keyword argument.
 */
private fun isKeywordItem(item: List<PsiElement>) = item.size > 2 && isWord(item[0]) && item[1].text == "=" && item[2].text != "="

/** The parameter lists of the functions [file] defines, by name. */
private fun functions(file: PsiFile): Map<String, List<List<PsiElement>>> = file.descendants()
  .filter { isWord(it) && before(it).firstOrNull()?.text == "def" }
  .mapNotNull { name -> after(name).firstOrNull()?.takeIf { it.firstChild?.text == "(" }?.let { name.text to items(it) } }.toMap()

/** The names [file] gives: definitions, imports, assignments, parameters and loop variables. */
private fun definedNames(file: PsiFile): Set<String> = file.descendants().filter { e ->
  val assigned = after(e).firstOrNull()?.text == "=" && after(e).getOrNull(1)?.text != "=" && e.parent?.let(::isCall) != true
  // A word counts when it follows a defining keyword, is assigned (followed by a single '='
  // outside a call's brackets, so 'f(b=2)' does not define b), is a parameter, or is one of
  // several listed names.
  isWord(e) && (before(e).firstOrNull()?.text in setOf("def", "class", "import", "as", "for") || assigned || isParameter(e) || isListedName(e))
}.map { it.text }.toSet()

/**
 * Whether e names a parameter of a def: its bracket follows a name that follows 'def', and e comes
 * right after '(', ',' or '*'. In 'def f(a, b=1)' both a and b qualify, while 1 does not.
 */
private fun isParameter(e: PsiElement): Boolean {
  val group = e.parent ?: return false
  return group.firstChild?.text == "(" && before(group).getOrNull(1)?.text == "def" && before(e).firstOrNull()?.text.let { it == "(" || it == "," || it == "*" }
}

/** Whether [e] is one of several comma-separated names given by an import, a loop or an unpacking assignment. */
private fun isListedName(e: PsiElement): Boolean {
  // Walks back over ', name' pairs, also skipping an 'as name' after each; for c in 'import a as
  // b, c' the walk passes ', b' and 'as a' and stops on 'import'.
  val back = before(e)
  var i = 0
  while (back.getOrNull(i)?.text == "," && isWord(back.getOrNull(i + 1))) {
    i += 2
    if (back.getOrNull(i)?.text == "as" && isWord(back.getOrNull(i + 1))) i += 2
  }
  val ahead = after(e)
  var j = 0
  // Walks forward over ', name' pairs; in 'a, b = 1, 2' the walk from a ends on '=', which marks
  // an unpacking.
  while (ahead.getOrNull(j)?.text == "," && isWord(ahead.getOrNull(j + 1))) j += 2
  val unpacked = j > 0 && ahead.getOrNull(j)?.text == "=" && ahead.getOrNull(j + 1)?.text != "=" && e.parent?.let(::isCall) != true
  // The backward walk must have passed at least one pair, so the first name after 'import' or
  // 'for' is left to the keyword check in definedNames.
  return (i > 0 && back.getOrNull(i)?.text in setOf("import", "for")) || unpacked
}

/**
 * Reports a word that is not a keyword, a builtin, an attribute after '.', a keyword-argument name
 * or a name the file gives; the problem is only ACCEPTABLE when the kit's import fixer can import
 * the name into the original file.
 */
internal class PyUnresolvedReferencesEnrichmentTool(private val kit: MLCompletionLanguageKit) : PyElementEnrichmentTool() {
  override fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>? {
    val name = element.text
    if (!isWord(element) || name in KEYWORDS || name in BUILTINS || before(element).firstOrNull()?.text == ".") return null
    // Skips c in 'f(c=2)': the element and its next two siblings form a keyword item inside a
    // call's brackets.
    if (isKeywordItem(listOf(element) + after(element).take(2)) && element.parent?.let(::isCall) == true) return null
    // definedNames scans the file with the suggestion, so a name the suggestion itself defines
    // also counts.
    if (name in definedNames(file)) return null
    return (if (kit.importFixer.isImportable(name, originalFile)) Severity.ACCEPTABLE else Severity.CRITICAL) to "PY_UNRESOLVED_REFERENCE"
  }
}

/**
 * Flags a '(' group right after a number or string literal, as in '1(2)'.
 */
internal object PyCallingNonCallableEnrichmentTool : PyElementEnrichmentTool() {
  override fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>? {
    val callee = before(element).firstOrNull()?.elementType
    val literal = callee == PlainTreeParser.NUMBER || callee == PlainTreeParser.STRING
    return if (element.firstChild?.text == "(" && literal) Severity.CRITICAL to "PY_CALLING_NON_CALLABLE" else null
  }
}

/**
 * Counts the positional arguments of a call to a function the file defines against its parameters;
 * calls to unknown functions and to functions with a '*' parameter are skipped. With 'def f(a,
 * b)', 'f(1, b=2)' has one positional argument and passes, while 'f(1, 2, 3)' has three against
 * two and is reported.
 */
internal object PyArgumentListEnrichmentTool : PyElementEnrichmentTool() {
  override fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>? {
    if (!isCall(element)) return null
    // isCall has already checked that a word precedes the group, so first finds one; for a name
    // defined twice, the later def is used, since toMap keeps the last entry.
    val parameters = functions(file)[before(element).first().text] ?: return null
    if (parameters.any { it.first().text == "*" }) return null
    val positional = items(element).count { !isKeywordItem(it) }
    return if (positional > parameters.size) Severity.CRITICAL to "PY_TOO_MANY_ARGUMENTS" else null
  }
}

/**
 * Reports a keyword argument whose name is not the first token of any parameter; with 'def f(a,
 * b)', 'f(1, c=2)' is reported because c is not in [a, b].
 */
internal object PyKeywordArgumentEnrichmentTool : PyElementEnrichmentTool() {
  override fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>? {
    if (!isCall(element)) return null
    val parameters = functions(file)[before(element).first().text] ?: return null
    if (parameters.any { it.first().text == "*" }) return null
    val names = parameters.map { it.first().text }
    return if (items(element).any { isKeywordItem(it) && it[0].text !in names }) Severity.CRITICAL to "PY_UNEXPECTED_KEYWORD_ARGUMENT" else null
  }
}

/**
 * Reports a def or class name declared earlier in the same scope, where the scope comes from
 * indentation rather than from the tree.
 */
internal object PyRedeclarationEnrichmentTool : PyElementEnrichmentTool() {
  override fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>? {
    fun isDeclaration(e: PsiElement) = isWord(e) && before(e).firstOrNull()?.text.let { it == "def" || it == "class" }
    if (!isDeclaration(element)) return null
    // a declaration's scope: the nearest earlier class or function declared on a less indented line
    fun indent(e: PsiElement) = file.text.take(e.textRange.startOffset).substringAfterLast('\n').takeWhile { it == ' ' || it == '\t' }.length
    // indent counts the spaces and tabs that open the line holding e; scope is the last earlier
    // declaration in tree order with smaller indent, or null at top level. For 'class A:' followed
    // by an indented 'def f', the scope of f is A, so an f in class B is not a redeclaration.
    fun scope(e: PsiElement) = file.descendants().takeWhile { it !== e }.lastOrNull { isDeclaration(it) && indent(it) < indent(e) }
    // Two top-level 'def f' both have a null scope and so match.
    val earlier = file.descendants().takeWhile { it !== element }.any { isDeclaration(it) && it.text == element.text && scope(it) === scope(element) }
    return if (earlier) Severity.CRITICAL to "PY_REDECLARATION" else null
  }
}

/**
 * Reports 'name.attr = value' when the file has 'import name': next must be '.', then an
 * attribute, then a single '='. 'os.sep = 1' after 'import os' is reported.
 */
internal object PyAssignmentToLibraryScopeEnrichmentTool : PyElementEnrichmentTool() {
  override fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>? {
    val next = after(element)
    if (!isWord(element) || next.getOrNull(0)?.text != "." || next.getOrNull(2)?.text != "=" || next.getOrNull(3)?.text == "=") return null
    // Only a word directly after 'import' counts, so the second name of 'import a, b' does not.
    val imported = file.descendants().any { isWord(it) && it.text == element.text && before(it).firstOrNull()?.text == "import" }
    return if (imported) Severity.CRITICAL to "PY_ASSIGNMENT_TO_LIBRARY_SCOPE" else null
  }
}

/**
 * Checks a '{' group whose items read 'key: value', comparing keys by the text of their first
 * token; in {'a': 1, 'a': 2} the key 'a' occurs twice.
 */
internal object PyDictDuplicateKeysEnrichmentTool : PyElementEnrichmentTool() {
  override fun problem(element: PsiElement, file: PsiFile, originalFile: PsiFile): Pair<Severity, String>? {
    if (element.firstChild?.text != "{") return null
    val keys = items(element).filter { it.getOrNull(1)?.text == ":" }.map { it[0].text }
    val duplicates = keys.groupBy { it }.filterValues { it.size > 1 }.keys
    if (duplicates.isEmpty()) return null
    val message = PyPsiBundle.message("INSP.duplicate.keys.dictionary.contains.duplicate.keys", duplicates.joinToString(", "))
    // The reported name is the PythonDuplicateKeysMessages entry that matches the bundle message
    // built from the duplicate keys.
    return Severity.CRITICAL to PythonDuplicateKeysMessages.fromMessage(message).name
  }
}

/**
 * Names each syntax error by the PythonParserErrorMessages entry that matches its description.
 */
internal object PythonSyntaxErrorEnrichmentTool : SyntaxErrorEnrichmentTool({ PythonParserErrorMessages.fromMessage(it.errorDescription).name })
