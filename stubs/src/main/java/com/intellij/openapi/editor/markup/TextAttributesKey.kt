// Stand-in for the host platform's text attributes key under its markup package: the same key type.
package com.intellij.openapi.editor.markup

typealias TextAttributesKey = com.intellij.openapi.editor.colors.TextAttributesKey
