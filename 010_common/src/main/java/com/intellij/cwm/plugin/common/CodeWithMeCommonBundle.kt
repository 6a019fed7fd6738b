package com.intellij.cwm.plugin.common

import com.intellij.cwm.plugin.common.users.UserManager
import java.text.MessageFormat
import java.util.ResourceBundle

/** The texts of the collaboration parts, from messages/CodeWithMeCommonBundle.properties. */
object CodeWithMeCommonBundle {
  /**
   * Loaded on first use, so a missing bundle fails at the first message, not at class load.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.CodeWithMeCommonBundle") }

  /**
   * Because MessageFormat treats a single quote as a quoting mark, apostrophes in the texts must
   * be doubled.
   */
  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)

  /** The flag the obfuscated callers test: non-null. */
  @JvmStatic fun userManagers(): Array<UserManager>? = emptyArray()
}
