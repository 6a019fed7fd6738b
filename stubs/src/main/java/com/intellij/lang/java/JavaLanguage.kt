// Stand-in for the Java plugin's language.
package com.intellij.lang.java

import com.intellij.lang.Language

class JavaLanguage private constructor() : Language("JAVA") {
  companion object {
    @JvmField val INSTANCE = JavaLanguage()
  }
}
