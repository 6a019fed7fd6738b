// Stand-in for the reactive framework's kind of a change seen as an element added or removed.
package com.jetbrains.rd.util.reactive

enum class AddRemove { Add, Remove }
