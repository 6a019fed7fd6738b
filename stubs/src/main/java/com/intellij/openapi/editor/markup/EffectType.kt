// Stand-in for the host platform's kinds of text effect.
package com.intellij.openapi.editor.markup

enum class EffectType { LINE_UNDERSCORE, WAVE_UNDERSCORE, STRIKEOUT, BOXED }
