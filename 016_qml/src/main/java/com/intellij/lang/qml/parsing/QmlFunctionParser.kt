package com.intellij.lang.qml.parsing

import com.intellij.lang.javascript.parsing.FunctionParser

/** Functions of QML: their bodies are JavaScript, read with the parser's JS sub-parsers. */
class QmlFunctionParser<T : QmlParser>(parser: T) : FunctionParser<T>(parser) {
  override fun parseFunctionBody() {
    // A count rather than a flag lets functions nest; finally keeps it balanced even if the body
    // throws.
    parser.increaseInsideJSFunctionCount()
    try {
      super.parseFunctionBody()
    }
    finally {
      parser.decreaseInsideJSFunctionCount()
    }
  }
}
