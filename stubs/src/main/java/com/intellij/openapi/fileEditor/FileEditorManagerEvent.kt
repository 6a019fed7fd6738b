// Stand-in for the host platform's event of the selected editor changing in a file editor manager.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider

class FileEditorManagerEvent(val manager: FileEditorManager, val oldEditorWithProvider: FileEditorWithProvider?, val newEditorWithProvider: FileEditorWithProvider?)
