/*
 * Gives language supporters default parts: plain text formatting, no dialect, unchanged multi-line
 * suggestions, default settings and plain-text files built from text. A subclass overrides only
 * what its language needs.
 */
package org.jetbrains.completion.full.line.language.supporters

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.completion.full.line.language.CodeFormatter
import org.jetbrains.completion.full.line.language.DialectDetector
import org.jetbrains.completion.full.line.language.MultilinePostProcessor
import org.jetbrains.completion.full.line.language.formatters.TextFormatter

/** A supporter with the plain parts: text kept as it is, no dialects, multi-line suggestions unchanged. */
abstract class BaseFullLineLanguageSupporter : FullLineLanguageSupporter {
  /**
   * Lazy, so the overridable formatterFactory and getTextFormatter run at first use, after a
   * subclass is fully constructed, and its overrides are picked up.
   */
  override val formatter: CodeFormatter by lazy { formatterFactory(getTextFormatter(FormatterType.CODE)) }

  /**
   * PLAIN turns CRLF into LF and trims blanks at each line end. For example, "a  \r\nb" becomes
   * "a\nb".
   */
  override fun getTextFormatter(formatterType: FormatterType): TextFormatter = TextFormatter.PLAIN

  override val dialectDetector: DialectDetector = DialectDetector { null }

  override val multilinePostProcessor: MultilinePostProcessor = MultilinePostProcessor { it }

  /**
   * Each supporter instance holds its own mutable settings object, so changes to one language's
   * settings stay with that supporter.
   */
  override val languageSettings: FullLineLanguageSettings = FullLineLanguageSettings()

  override fun createFileFromText(name: String, fileType: FileType, text: String, project: Project): PsiFile =
    PsiFileBase(project, LightVirtualFile(name, text), PlainTextLanguage.INSTANCE, PsiElementBase(text))
}
