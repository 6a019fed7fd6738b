// Stand-in for the remote-development protocol's whether a drop copies or moves.
package com.jetbrains.rd.ide.model

enum class RdDndActionType { Copy, Move }
