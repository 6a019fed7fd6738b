// Stand-in for the remote-development UI model's visibility of a control: shown, hidden (keeping its place) or collapsed.
package com.jetbrains.ide.model.uiautomation

enum class ControlVisibility { Visible, Hidden, Collapsed }
