// Stand-in for the remote-development UI model of a label.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class BeLabel(val isHtml: Boolean) : BeAbstractText() {
  val text: IProperty<String> = Property("")
}
