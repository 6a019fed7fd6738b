// Stand-in for the remote-development UI model of styled text.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class BeRichText(text: RdRichText) : BeAbstractText() {
  val text: IProperty<RdRichText> = Property(text)
}
