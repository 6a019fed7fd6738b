package com.intellij.llmInstaller.ui.hub

import com.intellij.ui.popup.ActionPopupOptions
import org.jetbrains.annotations.ApiStatus

/**
 * The action place of the action group shown in the AI hub popup.
 */
@ApiStatus.Internal
const val HUB_PLACE: String = "AIHubPopup"

private val POPUP_OPTIONS = ActionPopupOptions.create(
  false,
  false,
  true,
  true,
  -1,
  false,
  null
)
