package com.intellij.lang.typescript.compiler.ui

/** Settings a TypeScript service shows of its own in the TypeScript settings page; the plain service has none. */
interface TypeScriptServerServiceSettings
