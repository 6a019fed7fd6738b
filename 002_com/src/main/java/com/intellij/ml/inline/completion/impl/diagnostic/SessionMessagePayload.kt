/*
 * Sealed root type for payloads carried by session messages.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

sealed class SessionMessagePayload
