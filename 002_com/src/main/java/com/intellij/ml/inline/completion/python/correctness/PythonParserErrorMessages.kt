/*
 * Classifies a Python parser error message as a known constant, or PPE_UNKNOWN when no regex
 * matches.
 */
package com.intellij.ml.inline.completion.python.correctness

import com.intellij.ml.inline.completion.features.correctness.MessageEnum
import com.jetbrains.python.PyParsingBundle

internal enum class PythonParserErrorMessages(override val regexPattern: String?) : MessageEnum {
    PPE_UNEXPECTED_EXPRESSION_SYNTAX(PyParsingBundle.message("unexpected.expression.syntax")),

    PPE_UNKNOWN(null);

    companion object {

        fun fromMessage(message: String): PythonParserErrorMessages {
            // This uses the regex property from MessageEnum, which this enum does not override. A
            // null regex counts as no match.
            return values().firstOrNull { it.regex?.matches(message) ?: false } ?: PPE_UNKNOWN
        }
    }
}
