// Stand-in for the remote-development UI model's alignment of a cell's content.
package com.jetbrains.ide.model.uiautomation

enum class BeAlignment {
  Stretch
}
