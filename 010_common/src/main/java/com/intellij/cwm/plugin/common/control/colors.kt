package com.intellij.cwm.plugin.common.control

import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.Color

/** The colour [user] is shown in. */
fun getBackgroundColor(user: RdUserModel): Color = CodeWithMeColors.getColor(user)
