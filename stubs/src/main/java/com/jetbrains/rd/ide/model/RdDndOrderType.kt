// Stand-in for the remote-development protocol's where a drop goes relative to its target node.
package com.jetbrains.rd.ide.model

enum class RdDndOrderType { Before, Into, After }
