// Stand-in for the host platform's options of opening a file in an editor window.
package com.intellij.openapi.fileEditor.impl

class FileEditorOpenOptions
