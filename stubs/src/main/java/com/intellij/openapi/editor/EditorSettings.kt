// Stand-in for the host platform's editor settings: how one editor shows its text.
package com.intellij.openapi.editor

interface EditorSettings
