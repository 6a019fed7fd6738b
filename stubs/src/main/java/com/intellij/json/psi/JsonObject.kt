// Stand-in for the JSON plugin's PSI object: its properties in file order.
package com.intellij.json.psi

class JsonObject(val propertyList: List<JsonProperty>) : JsonValue {
  fun findProperty(name: String): JsonProperty? = propertyList.firstOrNull { it.name == name }
}
