/*
 * Wraps a String id that chat calls use to pick a model and getAvailableCompletionProfiles
 * returns.
 */
package com.intellij.fullLine.api

interface LlmIdEx {
    val id: String
}
