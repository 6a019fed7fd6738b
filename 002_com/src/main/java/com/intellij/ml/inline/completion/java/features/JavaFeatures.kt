package com.intellij.ml.inline.completion.java.features

import com.intellij.psi.JavaTokenType
import com.intellij.psi.tree.IElementType

/** The tokens of Java string literals. */
val JAVA_STRING_TOKENS: Set<IElementType> = setOf(JavaTokenType.STRING_LITERAL, JavaTokenType.TEXT_BLOCK_LITERAL)

/** Whether the suggestion spans more than one line (a line break at its end doesn't count). */
fun isMultiline(suggestion: String): Boolean = suggestion.trimEnd().contains('\n')
