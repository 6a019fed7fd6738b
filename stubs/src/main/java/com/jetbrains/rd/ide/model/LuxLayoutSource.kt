// Stand-in for the protocol's model of which side lays out a remote-UI window: the frontend, or the backend.
package com.jetbrains.rd.ide.model

enum class LuxLayoutSource { Frontend, Backend }
