// Stand-in for the host platform's mnemonics of a component tree: each label or button shows the character its
// text marks with `&` as its mnemonic.
package com.intellij.openapi

import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JLabel

object MnemonicHelper {
  @JvmStatic
  fun init(component: Component) {
    when (component) {
      is AbstractButton -> component.text?.let { text -> UIUtil.getDisplayMnemonicIndex(text).takeIf { it >= 0 }?.let { component.text = UIUtil.removeMnemonic(text); component.displayedMnemonicIndex = it } }
      is JLabel -> component.text?.let { text -> UIUtil.getDisplayMnemonicIndex(text).takeIf { it >= 0 }?.let { component.text = UIUtil.removeMnemonic(text); component.displayedMnemonicIndex = it } }
    }
    (component as? Container)?.components?.forEach(::init)
  }
}
