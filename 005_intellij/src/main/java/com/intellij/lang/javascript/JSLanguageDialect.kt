// Stand-in for the JavaScript plugin's language dialect: a language of the JavaScript family.
package com.intellij.lang.javascript

import com.intellij.lang.Language

/**
 * Each id must be unique among all the platform's languages.
 */
abstract class JSLanguageDialect(id: String) : Language(id)
