// Stand-in for the remote-development UI model of how a dialog or popup was closed.
package com.jetbrains.ide.model.uiautomation

enum class DialogResult { CANCEL, CLOSE }
