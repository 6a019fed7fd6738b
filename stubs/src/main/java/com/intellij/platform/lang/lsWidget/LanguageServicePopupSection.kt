// Stand-in for the host platform's sections of the language-services popup.
package com.intellij.platform.lang.lsWidget

enum class LanguageServicePopupSection { ForCurrentFile, Other }
