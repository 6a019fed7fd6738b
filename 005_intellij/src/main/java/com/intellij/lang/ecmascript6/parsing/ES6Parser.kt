// Stand-in for the JavaScript plugin's ECMAScript 6 parser.
package com.intellij.lang.ecmascript6.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.parsing.JavaScriptParser

/**
 * Open and without members: all parsing comes from JavaScriptParser with the given dialect.
 */
open class ES6Parser(dialect: JSLanguageDialect, builder: PsiBuilder) : JavaScriptParser(dialect, builder)
