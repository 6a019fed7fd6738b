// Stand-in for the host platform's history of opened editors: the mark of files it keeps though they are not local.
package com.intellij.openapi.fileEditor.impl

class EditorHistoryManager private constructor() {
  interface IncludeInEditorHistoryFile
}
