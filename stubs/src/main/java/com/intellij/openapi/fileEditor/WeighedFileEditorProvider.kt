// Stand-in for the host platform's file editor provider with a weight among the editors of a file.
package com.intellij.openapi.fileEditor

abstract class WeighedFileEditorProvider : FileEditorProvider
