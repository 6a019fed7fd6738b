/*
 * Carries text in its string property, produced by privacy conversions and consumed by chat calls.
 */
package com.intellij.fullLine.api

public interface PStringEx {
    public abstract val string: String
}
