package com.intellij.uml.editors

import com.intellij.openapi.editor.ex.FoldingModelEx

/** The folds of a diagram's editor façade: a diagram has no text to fold. */
class DiagramTextEditorAdapterFoldingModel(editor: DiagramTextEditorAdapter) : FoldingModelEx
