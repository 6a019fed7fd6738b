package com.intellij.cwm.plugin.common.toolbar

import com.jetbrains.codeWithMe.model.RdUserModel

/** How users are named in the users' menus. */
object CodeWithMeUsersGroup {
  fun getName(user: RdUserModel): String = user.name

  /** [text] to show after a user's name. */
  fun getAdditionText(user: RdUserModel, text: String): String = "($text)"

  /**
   * With html, e.g. "<html>Ann <i>(host)</i></html>"; without it, "Ann (host)".
   */
  fun getNameWithInfo(user: RdUserModel, additionText: String, html: Boolean): String =
    if (html) "<html>${user.name} <i>$additionText</i></html>" else "${user.name} $additionText"
}
