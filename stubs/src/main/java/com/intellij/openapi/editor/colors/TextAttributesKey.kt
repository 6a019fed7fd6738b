// Stand-in for the host platform's text attributes key under its colour-scheme package: the same key type.
package com.intellij.openapi.editor.colors

typealias TextAttributesKey = com.intellij.openapi.editor.markup.TextAttributesKey
