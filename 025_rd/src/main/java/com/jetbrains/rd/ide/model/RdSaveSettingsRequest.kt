package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Asks the backend to save its settings: all of them when [forceSavingAllSettings], at once when [forceExecuteImmediately].
 */
data class RdSaveSettingsRequest(val forceSavingAllSettings: Boolean, val forceExecuteImmediately: Boolean) : RdRequest() {
    override fun print(printer: PrettyPrinter) {
        printer.print("RdSaveSettingsRequest (forceSavingAllSettings = $forceSavingAllSettings, forceExecuteImmediately = $forceExecuteImmediately)")
    }

    /**
     * toString is the single-line form of print, so a log shows both flags on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
