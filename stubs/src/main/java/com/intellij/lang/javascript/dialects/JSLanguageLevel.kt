// Stand-in for the JavaScript plugin's language levels: ECMAScript 5 and the levels from ECMAScript 6 on.
package com.intellij.lang.javascript.dialects

enum class JSLanguageLevel {
  ES5, ES6, ES2020;

  fun isES6Compatible(): Boolean = this != ES5
}
