// Stand-in for the remote-development model of one named editor of a group.
package com.jetbrains.codeWithMe.model

class SettingsEditorGroupEntry(val name: String, val editor: SimpleSettingsEditorModel)
