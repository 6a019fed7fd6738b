/*
 * Converts a prompt into a chat message of the implementer's chosen type T.
 */
package com.intellij.fullLine.api

public interface CloudPrompt<T> {
    public fun toChatMessage(): T
}
