// Stand-in for the host platform's diagnostic of an LSP server with the quick fixes it offers.
package com.intellij.platform.lsp.impl.highlighting

import com.intellij.codeInsight.intention.IntentionAction
import org.eclipse.lsp4j.Diagnostic

class DiagnosticAndQuickFixes(val diagnostic: Diagnostic, val quickFixes: List<IntentionAction>)
