// Stand-in for the host platform's editor focus listener: told when an editor gains or loses the focus.
package com.intellij.openapi.editor.ex

interface FocusChangeListener
