// Stand-in for the host platform's model of an editor composite: the editors it holds with their providers.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider

class EditorCompositeModel(val fileEditorAndProviderList: List<FileEditorWithProvider>)
