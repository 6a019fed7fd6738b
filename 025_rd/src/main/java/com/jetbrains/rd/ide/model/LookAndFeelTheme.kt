/*
 * The Light and Dark themes, with a marshaller to send them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

/**
 * The look-and-feel theme in use.
 */
enum class LookAndFeelTheme {
    Light,
    Dark;

    companion object {
        /**
         * Sends and receives the theme values over the protocol.
         */
        val marshaller = FrameworkMarshallers.enum<LookAndFeelTheme>()
    }
}
