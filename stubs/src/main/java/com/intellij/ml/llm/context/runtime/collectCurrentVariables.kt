// Stand-in for the AI plugin's runtime context: the variables of the frame a debug session is suspended in, one
// "name = value" line each, as privacy-checked text; null when the frame shows none.
package com.intellij.ml.llm.context.runtime

import com.intellij.ml.llm.privacy.PSString
import com.intellij.xdebugger.impl.XDebugSessionImpl

suspend fun collectCurrentVariables(session: XDebugSessionImpl): PSString? =
  session.frameVariables.takeIf { it.isNotEmpty() }?.entries?.joinToString("\n") { "${it.key} = ${it.value}" }?.let(::PSString)
