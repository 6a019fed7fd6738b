package com.intellij.ml.inline.completion.kotlin

import com.intellij.ml.inline.completion.impl.kit.MLCompletionImportFixer
import com.intellij.psi.PsiFile
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtSimpleNameExpression
import java.io.File

/** A name can be imported when a Kotlin file of the project, other than the file itself, declares it at its top. */
class KotlinImportFixer : MLCompletionImportFixer {
  fun isFixableByAutoImport(element: KtSimpleNameExpression, originalKtFile: KtFile): Boolean =
    isImportable(element.getReferencedName(), originalKtFile)

  override fun isImportable(name: String, file: PsiFile): Boolean {
    // With MULTILINE, ^ plus modifier words means only unindented declarations match, so members
    // are left out.
    val declaration = Regex("""^(?:\w+\s+)*(?:class|object|interface|fun|val)\s+${Regex.escape(name)}\b""", RegexOption.MULTILINE)
    // A project with no base path has nothing to import.
    val root = File(file.project.basePath ?: return false)
    // Compared by name only, so every file of that name, in any directory, is skipped.
    return root.walk().filter { it.extension == "kt" && it.name != file.name }.any { declaration.containsMatchIn(it.readText()) }
  }
}
