package com.intellij.lang.typescript.tsc.gen

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Reads a type or symbol the service sent: an object `{"id", "flags", "symbol"?: true, <property>: <value>...}` whose
 * values may be such objects again, arrays or plain values.
 */
object DefaultTscElementDeserializer {
  fun deserialize(json: JsonElement, builders: MutableList<TscObjectBuilder>): Any? = when (json) {
    is JsonObject ->
      if (json.has("id")) TscObjectBuilder(json["id"].asInt, json["flags"]?.asLong ?: 0L, json["symbol"]?.asBoolean == true).also { builder ->
        builders.add(builder)
        for ((name, value) in json.entrySet()) {
          if (name !in setOf("id", "flags", "symbol", "ideProjectId", "ideTypeCheckerId")) builder.properties[name] = deserialize(value, builders)
        }
      }
      else json
    is JsonArray -> json.map { deserialize(it, builders) }
    is JsonPrimitive -> if (json.isNumber) json.asNumber else if (json.isBoolean) json.asBoolean else json.asString
    else -> null
  }
}

/** A type or symbol read from the service, built into one object per id of its type checker. */
class TscObjectBuilder(val id: Int, val flags: Long, val isSymbol: Boolean) {
  val properties: MutableMap<String, Any?> = LinkedHashMap()

  fun build(context: TypeScriptServerTypeCheckerContext, checker: TscTypeChecker): TscObject<*> {
    val result = checker.objects.getOrPut(if (isSymbol) -id - 1 else id) {
      if (isSymbol) SymbolBase(id, flags, context) else TypeBase(id, flags, context)
    }
    // an object first sent as a reference only (flags 0) takes the flags of its body when that comes
    if (flags != 0L) (result as TscObjectBase<*>).flags = flags
    for ((name, value) in properties) {
      val built = buildValue(value, context, checker)
      when (result) {
        is SymbolBase -> SymbolObjectProperty.entries.find { it.name == name }?.let { result.data.set(it, built) }
        is TypeBase -> TypeObjectProperty.entries.find { it.name == name }?.let { result.data.set(it, built) }
      }
    }
    return result
  }

  private fun buildValue(value: Any?, context: TypeScriptServerTypeCheckerContext, checker: TscTypeChecker): Any? = when (value) {
    is TscObjectBuilder -> value.build(context, checker)
    is List<*> -> value.map { buildValue(it, context, checker) }
    else -> value
  }
}

