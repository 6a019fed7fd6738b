// Stand-in for the remote-development model of a group of named settings editors.
package com.jetbrains.codeWithMe.model

class SettingsEditorGroupModel(val editors: List<SettingsEditorGroupEntry>) : SettingsEditorModelBase()
