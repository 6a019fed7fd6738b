/*
 * Adds an updateContext that subclasses must supply and that may be null. Command name, arguments
 * and responseExpected pass unchanged to the base command.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

abstract class TypeScriptServiceQueueCommandWithUpdate<Args : JSLanguageServiceObject, Result>(
  command: String,
  args: Args,
  responseExpected: Boolean = true,
) : TypeScriptServiceQueueCommand<Args, Result>(command, args, responseExpected) {
  abstract val updateContext: TypeScriptServiceEvaluationSupport.UpdateContextInfo?
}
