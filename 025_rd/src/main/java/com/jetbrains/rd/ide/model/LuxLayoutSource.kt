package com.jetbrains.rd.ide.model

/**
 * The side that lays out a remote panel: its size follows that side.
 */
enum class LuxLayoutSource { Frontend, Backend }
