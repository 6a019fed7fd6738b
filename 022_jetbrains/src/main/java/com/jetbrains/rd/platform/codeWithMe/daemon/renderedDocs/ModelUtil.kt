/*
 * Converts reader modes between the IDE's ReaderModeProvider enum and the protocol model enum, in
 * both directions, with the same three constants mapped by name.
 */
package com.jetbrains.rd.platform.codeWithMe.daemon.renderedDocs

import com.intellij.codeInsight.actions.ReaderModeProvider
import com.jetbrains.rd.ide.model.ReaderMode

/**
 * The when has no else branch, so every constant must be listed for this to compile.
 */
fun ReaderModeProvider.ReaderMode.toModel() : ReaderMode = when(this){
    ReaderModeProvider.ReaderMode.LIBRARIES -> ReaderMode.LIBRARIES
    ReaderModeProvider.ReaderMode.READ_ONLY -> ReaderMode.READ_ONLY
    ReaderModeProvider.ReaderMode.LIBRARIES_AND_READ_ONLY -> ReaderMode.LIBRARIES_AND_READ_ONLY
}

/**
 * The nullable receiver lets an absent model value be converted directly.
 */
fun ReaderMode?.fromModel() : ReaderModeProvider.ReaderMode = when(this){
    ReaderMode.LIBRARIES -> ReaderModeProvider.ReaderMode.LIBRARIES
    ReaderMode.READ_ONLY -> ReaderModeProvider.ReaderMode.READ_ONLY
    ReaderMode.LIBRARIES_AND_READ_ONLY -> ReaderModeProvider.ReaderMode.LIBRARIES_AND_READ_ONLY
    // a missing model value falls back to the broadest mode
    null -> ReaderModeProvider.ReaderMode.LIBRARIES_AND_READ_ONLY
}
