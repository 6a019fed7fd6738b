// Stand-in for the host platform's editor settings: an editor's own settings, the defaults until changed.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.EditorSettings

class SettingsImpl : EditorSettings
