package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.editor.impl.view.FontLayoutService

/** The font layout of a remote development host: that of [delegate], for windows that clients show by remote UI too. */
internal class LuxFontLayoutService(val delegate: FontLayoutService) : FontLayoutService()
