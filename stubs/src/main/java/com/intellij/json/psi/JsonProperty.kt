// Stand-in for the JSON plugin's PSI property: a name and its value.
package com.intellij.json.psi

class JsonProperty(val name: String, val value: JsonValue?)
