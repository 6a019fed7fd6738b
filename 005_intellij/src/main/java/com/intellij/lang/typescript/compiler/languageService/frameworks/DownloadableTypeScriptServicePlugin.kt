package com.intellij.lang.typescript.compiler.languageService.frameworks

import com.intellij.lang.typescript.lsp.JSServiceSetActivationRule

/** A framework's tsserver plugin: its npm package, which the rule's plugin loader finds and which the rule enables. */
open class DownloadableTypeScriptServicePlugin(val packageName: String, val activationRule: JSServiceSetActivationRule)
