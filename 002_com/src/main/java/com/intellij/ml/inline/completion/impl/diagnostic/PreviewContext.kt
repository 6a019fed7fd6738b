/*
 * Holds prefix and suffix text together with the language they belong to.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.lang.Language

data class PreviewContext(val prefix: String, val suffix: String, val language: Language)
