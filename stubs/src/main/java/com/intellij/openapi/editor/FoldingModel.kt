// Stand-in for the host platform's folding model: the folded regions of an editor.
package com.intellij.openapi.editor

interface FoldingModel
