// Stand-in for the Java plugin's error messages, by key, with {0} parameters (texts plainly worded from their keys).
package com.intellij.codeInsight.daemon

import java.text.MessageFormat

/**
 * Holds texts for only the listed keys, written into the code instead of loaded from the Java
 * plugin's resource bundle; a key not listed is used as its own pattern, so message("foo") gives
 * "foo".
 */
object JavaErrorBundle {
  private val texts = mapOf(
    "not.a.statement" to "Not a statement",
    "invalid.statement" to "Invalid statement",
    "cannot.resolve.symbol" to "Cannot resolve symbol ''{0}''",
    "expected.expression" to "Expression expected",
    "expected.identifier" to "Identifier expected",
    "expected.statement" to "Statement expected",
    "expected.boolean.expression" to "Boolean expression expected",
    "error.cannot.resolve.class" to "Cannot resolve class ''{0}''",
    "error.cannot.resolve.class.or.package" to "Cannot resolve class or package ''{0}''",
    "declaration.not.allowed" to "Declaration not allowed here",
    "identifier.is.not.allowed.here" to "Identifier not allowed here",
    "unknown.class" to "Unknown class: ''{0}''",
    "illegal.forward.reference" to "Cannot read value of field ''{0}'' before the field is defined",
    "visibility.access.problem" to "Cannot access ''{0}'' in ''{1}''",
    "package.local.symbol" to "''{0}'' is not public in ''{1}''. Cannot be accessed from outside package",
    "private.symbol" to "''{0}'' has private access in ''{1}''",
    "protected.symbol" to "''{0}'' has protected access in ''{1}''",
    "variable.already.defined" to "Variable ''{0}'' is already defined in the scope",
    "return.from.void.method" to "Cannot return a value from a method with void result type",
    "return.from.constructor" to "Cannot return a value from a constructor",
    "ambiguous.method.call.no.match" to "Cannot resolve method ''{0}'' in ''{1}''",
    "cannot.resolve.method" to "Cannot resolve method ''{0}''",
    "missing.return.statement" to "Missing return statement",
    "generics.wrong.number.of.type.arguments" to "Wrong number of type arguments: {0}; required: {1}",
  )

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(texts[key] ?: key, *params)
}
