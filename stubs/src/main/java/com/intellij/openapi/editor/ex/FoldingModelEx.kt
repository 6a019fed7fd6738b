// Stand-in for the host platform's extended folding model.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.FoldingModel

interface FoldingModelEx : FoldingModel
