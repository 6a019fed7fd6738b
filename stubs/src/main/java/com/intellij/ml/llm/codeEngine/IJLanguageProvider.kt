// Stand-in for the AI plugin's code engine: a file's language, named by its extension.
package com.intellij.ml.llm.codeEngine

import ai.grazie.code.files.model.LanguageProvider

object IJLanguageProvider : LanguageProvider<IJVirtualPath> {
  override fun language(path: IJVirtualPath): String? = path.file?.extension
}
