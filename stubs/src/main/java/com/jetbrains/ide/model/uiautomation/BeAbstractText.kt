// Stand-in for the remote-development UI model of a control that shows text.
package com.jetbrains.ide.model.uiautomation

abstract class BeAbstractText : BeControl() {
  var fontStyle: BeFontStyle? = null
}
