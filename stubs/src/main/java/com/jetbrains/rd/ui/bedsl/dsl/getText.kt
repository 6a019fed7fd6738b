// Stand-in for the remote-development UI builder's display text of a title: without its mnemonic mark.
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.util.ui.UIUtil

fun String.getText(): String = UIUtil.removeMnemonic(this)
