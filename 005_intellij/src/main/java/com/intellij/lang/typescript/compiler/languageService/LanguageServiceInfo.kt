package com.intellij.lang.typescript.compiler.languageService

/** The TypeScript the service runs: its folder, its version and the locale of its messages. */
data class LanguageServiceInfo(val servicePath: String, val version: String?, val locale: String?)
