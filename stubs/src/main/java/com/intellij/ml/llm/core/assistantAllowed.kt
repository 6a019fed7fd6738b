// Stand-in for the AI plugin's check that the AI assistant may be used: it needs an AI licence, which the host's
// licensing facade (always "no licence") never reports.
package com.intellij.ml.llm.core

import com.intellij.openapi.project.Project
import com.intellij.ui.LicensingFacade

fun isAssistantAllowed(project: Project?): Boolean = LicensingFacade.getInstance()?.getConfirmationStamp("AIP") != null
