package com.intellij.uml.editors

import com.intellij.openapi.editor.ex.ScrollingModelEx

/** The scrolling of a diagram's editor façade: the diagram's own view scrolls, not a text. */
class DiagramTextEditorAdapterScrollingModel(editor: DiagramTextEditorAdapter) : ScrollingModelEx
