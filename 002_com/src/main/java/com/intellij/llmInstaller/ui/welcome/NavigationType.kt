package com.intellij.llmInstaller.ui.welcome

/** How the user reached a feature's page. */
enum class NavigationType { DIRECT, NEXT, PREVIOUS }
