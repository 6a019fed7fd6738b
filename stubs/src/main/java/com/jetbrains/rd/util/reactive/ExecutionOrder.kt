// Stand-in for the reactive framework's promise about the order a scheduler runs its actions in.
package com.jetbrains.rd.util.reactive

enum class ExecutionOrder { Sequential, OutOfOrder }
