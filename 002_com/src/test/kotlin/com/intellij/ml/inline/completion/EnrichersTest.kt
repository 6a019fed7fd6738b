/*
 * Runs the suggestion enrichers of several languages on small files and checks the short names or
 * severities of the problems they report. Each test writes a text with '|' marking where the
 * suggestion goes, and problems strips that mark, runs enrich at its offset and keeps each
 * result's shortMessage. Java and Kotlin go through enricherOf, whose file with the suggestion is
 * just the original text with the suggestion and a space put in. Some tests write source files
 * into the project's directory to show that an importable name lowers a problem to ACCEPTABLE.
 */
package com.intellij.ml.inline.completion

import com.intellij.lang.Language
import com.intellij.lang.css.CSSLanguage
import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.inline.completion.java.features.correctness.JavaErrorEnrichmentTool
import com.intellij.ml.inline.completion.cpp.OCSuggestionEnricher
import com.intellij.ml.inline.completion.css.correctness.CssSuggestionEnricher
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.kotlin.KotlinImportFixer
import com.intellij.ml.inline.completion.kotlin.correctness.KotlinEnrichmentTool
import com.intellij.ml.inline.completion.python.correctness.PythonSuggestionEnricher
import com.intellij.ml.inline.completion.sass.correctness.SassScssSuggestionEnricher
import com.intellij.ml.inline.completion.terraform.correctness.TfSuggestionEnricher
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.plugins.scss.SCSSLanguage
import org.intellij.terraform.config.TerraformLanguage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class EnrichersTest {
  /**
   * JUnit Jupiter makes a new test instance for each test method by default, so each test gets its
   * own project in a fresh temporary directory.
   */
  private val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("p002e").toString())!!

  private fun file(name: String, language: Language, text: String) =
    PsiFileFactory.getInstance(project).createFileFromText(name, language, text, true, false, false, null)

  /** The short names of the problems [enricher] finds in [suggestion] put at the caret '|' of [text]. */
  private fun problems(enricher: SuggestionEnricher, file: (String) -> PsiFile, text: String, suggestion: String): List<String> {
    val f = file(text.replace("|", ""))
    // The mark's index in the marked text equals the caret offset in the stripped text, because
    // only the text after the mark moves; for 'x = |' alone the offset is 4.
    return enricher.enrich(EditorImpl(DocumentImpl(f.text), project), f, text.indexOf('|'), suggestion, "", null).map { it.shortMessage }
  }

  @Test
  fun `css and scss names that nothing declares are red, as is a stray bracket`() {
    val css = { t: String -> file("a.css", CSSLanguage.INSTANCE, t) }
    val text = ":root { --main: red; }\np { color: | }"
    // --main is declared in :root, so var(--main) resolves; --gap is not declared and is reported.
    assertEquals(emptyList<String>(), problems(CssSuggestionEnricher(), css, text, "var(--main);"))
    assertEquals(listOf("CssUnresolvedCustomProperty"), problems(CssSuggestionEnricher(), css, text, "var(--gap);"))
    // The extra '}' closes a rule that was never opened.
    assertEquals(listOf("CSS_SYNTAX_ERROR"), problems(CssSuggestionEnricher(), css, text, "red; }}"))
    val scss = { t: String -> file("a.scss", SCSSLanguage.INSTANCE, t) }
    val sass = SassScssSuggestionEnricher(SCSSLanguage.INSTANCE)
    // In SCSS, $main is declared before the rule, so only $gap is unresolved.
    assertEquals(emptyList<String>(), problems(sass, scss, "\$main: red;\np { color: | }", "\$main;"))
    assertEquals(listOf("SassScssUnresolvedVariable"), problems(sass, scss, "\$main: red;\np { color: | }", "\$gap;"))
  }

  @Test
  fun `c++ suggestions that close what they didn't open are red`() {
    // C++ goes through a code fragment from OCElementFactory rather than through PsiFileFactory.
    val cpp = { t: String -> com.jetbrains.cidr.lang.util.OCElementFactory.codeFragment(t, project, null, false, false) }
    assertEquals(emptyList<String>(), problems(OCSuggestionEnricher(), cpp, "int main() {\n  |\n}", "return f(0);"))
    // The second ')' closes a bracket the suggestion never opened.
    assertEquals(listOf("OC_SYNTAX_ERROR"), problems(OCSuggestionEnricher(), cpp, "int main() {\n  |\n}", "return f(0));"))
  }

  @Test
  fun `terraform inspections run on the suggestion`() {
    val tf = { t: String -> file("main.tf", TerraformLanguage, t) }
    // The file declares the variable region and leaves the body of output r for the suggestion.
    val text = "variable \"region\" {\n  type = string\n}\noutput \"r\" {\n  |\n}\n"
    assertEquals(emptyList<String>(), problems(TfSuggestionEnricher(), tf, text, "value = var.region"))
    assertEquals(listOf("HILUnresolvedReference"), problems(TfSuggestionEnricher(), tf, text, "value = var.zone"))
    // An output block takes no property named valeu; in the next case strin is not a known
    // variable type.
    assertEquals(listOf("TfUnknownProperty"), problems(TfSuggestionEnricher(), tf, text, "valeu = 1"))
    assertEquals(listOf("TfIncorrectVariableType"), problems(TfSuggestionEnricher(), tf, "variable \"a\" {\n  |\n}", "type = strin"))
  }

  @Test
  fun `python calls, names and dictionaries are checked`() {
    val py = { t: String -> com.jetbrains.python.psi.impl.PyExpressionCodeFragmentImpl(project, "a.py", t, true) }
    // The context imports os and defines f with parameters a and b, so calls to f are checked
    // against two parameters.
    val text = "import os\ndef f(a, b):\n    return a\n\nx = |"
    val enricher = PythonSuggestionEnricher(kit())
    assertEquals(emptyList<String>(), problems(enricher, py, text, "f(1, b=2)"))
    // Three positional arguments against two parameters.
    assertEquals(listOf("PY_TOO_MANY_ARGUMENTS"), problems(enricher, py, text, "f(1, 2, 3)"))
    // c is not a parameter name of f.
    assertEquals(listOf("PY_UNEXPECTED_KEYWORD_ARGUMENT"), problems(enricher, py, text, "f(1, c=2)"))
    assertEquals(listOf("PY_UNRESOLVED_REFERENCE"), problems(enricher, py, text, "g(1)"))
    // sys is the second name of a listed import, map and len are builtins, and path follows '.',
    // so nothing is unresolved.
    assertEquals(emptyList<String>(), problems(enricher, py, "import os, sys\nx = |", "map(len, sys.path)"))
    assertEquals(listOf("PY_CALLING_NON_CALLABLE"), problems(enricher, py, text, "1(2)"))
    assertEquals(listOf("PDKM_DUPLICATE_KEYS"), problems(enricher, py, text, "{'a': 1, 'a': 2}"))
    assertEquals(listOf("PY_REDECLARATION"), problems(enricher, py, "def f():\n    pass\n|", "def f():"))
    // The two f methods sit in different classes, so their scopes differ.
    assertEquals(emptyList<String>(), problems(enricher, py, "class A:\n    def f(self):\n        pass\nclass B:\n    |", "def f(self):"))
    assertEquals(listOf("PY_ASSIGNMENT_TO_LIBRARY_SCOPE"), problems(enricher, py, "import os\n|", "os.sep = 1"))
    // The extra ')' is a syntax error, named by its parser-message entry.
    assertEquals(listOf("PPE_UNEXPECTED_EXPRESSION_SYNTAX"), problems(enricher, py, text, "f(1))"))
  }

  /** An enricher of [tool] whose copy is the file of [language] with the suggestion put in, as the language's kit makes it. */
  private fun enricherOf(tool: com.intellij.ml.inline.completion.features.correctness.EnrichmentTool, name: String, language: Language) =
    object : SuggestionEnricherBase(listOf(tool)) {
      // Ignores suffix and matchedEnclosuresIndices; with 'int z = |' and 'y + 1;' the new file
      // reads 'int z = y + 1; ' followed by the rest of the original text.
      override fun buildFileWithSuggestion(originalFile: PsiFile, suggestionOffset: Int, suggestion: String, suffix: String, matchedEnclosuresIndices: Set<Int>?) =
        file(name, language, originalFile.text.take(suggestionOffset) + suggestion + " " + originalFile.text.drop(suggestionOffset))
    }

  @Test
  fun `java names that resolve to nothing are red`() {
    val java = { t: String -> file("A.java", JavaLanguage.INSTANCE, t) }
    val enricher = enricherOf(JavaErrorEnrichmentTool(false), "A.java", JavaLanguage.INSTANCE)
    val text = "class A {\n  void f(int y) {\n    int z = |\n  }\n}\n"
    assertEquals(emptyList<String>(), problems(enricher, java, text, "y + 1;"))
    // x is neither a parameter nor a local, unlike y.
    assertEquals(listOf("JEM_CANNOT_RESOLVE_SYMBOL"), problems(enricher, java, text, "x + 1;"))
    // a class that a Java file of the project declares can be imported: acceptable
    Files.writeString(Path.of(project.basePath!!, "Square.java"), "package shapes;\nclass Square {}\n")
    val f = java(text.replace("|", ""))
    // Calls enrich directly because this check is on severity rather than on the short name.
    val errors = enricher.enrich(EditorImpl(DocumentImpl(f.text), project), f, text.indexOf('|'), "Square.ONE;", "", null)
    assertEquals(listOf(Severity.ACCEPTABLE), errors.map { it.severity })
    // a multi-line suggestion that closes the method it is in steals the method's brace
    assertEquals(emptyList<String>(), problems(enricher, java, text, "y;\n    int w = y;"))
    assertEquals(listOf("JEM_UNKNOWN"), problems(enricher, java, text, "y;\n  }\n  void g() {\n    int w = 1;"))
  }

  @Test
  fun `kotlin functions that return a lambda and unknown names are red`() {
    val kt = { t: String -> file("a.kt", KotlinLanguage.INSTANCE, t) }
    // Delegates every member to the kit but swaps in the Kotlin import fixer that the import check
    // below relies on.
    val kotlinKit = object : MLCompletionLanguageKit by kit() {
      override val importFixer = KotlinImportFixer()
    }
    val enricher = enricherOf(KotlinEnrichmentTool(kotlinKit), "a.kt", KotlinLanguage.INSTANCE)
    // A body written as '= { 1 }' returns a lambda rather than 1.
    assertEquals(listOf("KT_INVALID_FUNCTION_DEFINITION"), problems(enricher, kt, "|\n", "fun f() = { 1 }"))
    assertEquals(emptyList<String>(), problems(enricher, kt, "|\n", "fun f(x: Int) = x + 1"))
    // Before Lib.kt is written, nothing in the project declares Gizmo.
    assertEquals(listOf("KT_UNRESOLVED_REFERENCE"), problems(enricher, kt, "|\n", "fun f() = Gizmo()"))
    // a name that another file of the project declares can be imported: acceptable
    Files.writeString(Path.of(project.basePath!!, "Lib.kt"), "class Gizmo\n")
    val f = kt("\n")
    // Offset 0 puts the suggestion at the start of the one-line file.
    val errors = enricher.enrich(EditorImpl(DocumentImpl(f.text), project), f, 0, "fun f() = Gizmo()", "", null)
    assertEquals(listOf(Severity.ACCEPTABLE), errors.map { it.severity })
  }
}
