// Stand-in for the remote-development protocol's how a node takes drops: into it, or only between its neighbours.
package com.jetbrains.rd.ide.model

enum class RdDndTargetType { Default, OnlyBetween }
