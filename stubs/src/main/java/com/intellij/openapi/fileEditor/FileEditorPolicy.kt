// Stand-in for the host platform's placement of a provider's editor among the editors of a file.
package com.intellij.openapi.fileEditor

/**
 * Only two of the platform's policies are here.
 */
enum class FileEditorPolicy { NONE, PLACE_AFTER_DEFAULT_EDITOR }
