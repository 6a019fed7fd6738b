package com.intellij.lang.javascript.hints

/** Where a code vision hint stands: at a class, at a member of a class, elsewhere. */
enum class JSCodeVisionLocationKind { CLASS, MEMBER, OTHER }
