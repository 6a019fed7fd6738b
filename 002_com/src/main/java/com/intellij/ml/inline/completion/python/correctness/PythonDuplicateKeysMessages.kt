/*
 * Classifies a Python inspection message by matching it against a regex built from the bundle's
 * duplicate-keys text, falling back to PDKM_UNKNOWN.
 */
package com.intellij.ml.inline.completion.python.correctness

import com.intellij.ml.inline.completion.features.correctness.MessageEnum
import com.jetbrains.python.PyPsiBundle

internal enum class PythonDuplicateKeysMessages(override val regexPattern: String?) : MessageEnum {
    /**
     * The message placeholder is filled with ".+", so any key text matches.
     */
    PDKM_DUPLICATE_KEYS(PyPsiBundle.message("INSP.duplicate.keys.dictionary.contains.duplicate.keys", ".+")),

    PDKM_UNKNOWN(null);

    /**
     * The regex is compiled once, on first use. A null pattern gives a null regex, which never
     * matches.
     */
    override val regex: Regex? by lazy { regexPattern?.toRegex() }


    companion object {

        fun fromMessage(message: String): PythonDuplicateKeysMessages {
            return values().firstOrNull { it.regex?.matches(message) ?: false } ?: PDKM_UNKNOWN
        }
    }
}
