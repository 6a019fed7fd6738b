package com.intellij.fullLine.federatedCompute

private const val FED_OPTION = "federatedCompute.general"
private const val TRIGGER_DATA_OPTION = "federatedCompute.completionTrigger"

/**
 * These must stay equal to the literal keys read in onChange.
 */
internal val settingsToListen = listOf(FED_OPTION, TRIGGER_DATA_OPTION)

internal val supportedLanguages = listOf("kotlin")
