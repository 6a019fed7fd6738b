// Stand-in for the remote-development UI model's font styles of text.
package com.jetbrains.ide.model.uiautomation

enum class BeFontStyle { PLAIN, BOLD, ITALIC, MONOSPACE }
