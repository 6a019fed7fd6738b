// Stand-in for the remote-development model of one settings editor: the UI it shows.
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl

class SimpleSettingsEditorModel(val ui: BeControl) : SettingsEditorModelBase()
