// Stand-in for the JSON plugin's PSI string literal: its unquoted value.
package com.intellij.json.psi

class JsonStringLiteral(val value: String) : JsonValue
