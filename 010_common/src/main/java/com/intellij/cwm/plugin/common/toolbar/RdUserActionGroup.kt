package com.intellij.cwm.plugin.common.toolbar

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.jetbrains.codeWithMe.model.RdUserModel

/** The actions on one user of the session. */
open class RdUserActionGroup(val user: RdUserModel, actions: List<AnAction>) : DefaultActionGroup(actions)
