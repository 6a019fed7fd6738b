package com.jetbrains.gateway.welcomeScreen.toolbox

import com.intellij.util.ui.JBUI

/** The spacing of the toolbox promo banner: around its content and between its rows. */
internal val gap: Int get() = JBUI.scale(12)
