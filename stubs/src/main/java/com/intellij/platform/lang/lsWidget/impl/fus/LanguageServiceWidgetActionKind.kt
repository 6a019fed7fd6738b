// Stand-in for the host platform's kinds of actions of the language-services widget, as its usage statistics name them.
package com.intellij.platform.lang.lsWidget.impl.fus

enum class LanguageServiceWidgetActionKind { OpenSettings, RestartService }
