package com.intellij.lang.typescript.tsc.gen

// The compiler's types and symbols as the TypeScript service sends them: objects with an id in one type checker,
// their flags and the properties read so far.

/** The properties read so far for an object, by name. */
class TscObjectData<P : Enum<P>> {
  /**
   * A concurrent map holds no nulls, so set removes the key instead.
   */
  private val values = java.util.concurrent.ConcurrentHashMap<P, Any>()

  fun containsKey(key: P): Boolean = values.containsKey(key)

  operator fun get(key: P): Any? = values[key]

  fun set(key: P, value: Any?) {
    // After setting null, containsKey is false and get gives null.
    if (value == null) values.remove(key) else values[key] = value
  }

  /** Sets [expectedCount] properties in one step. */
  @Synchronized
  fun update(expectedCount: Int, action: TscObjectData<P>.() -> Unit) {
    action()
  }
}

/**
 * An object is identified by its id within its type checker. Its data fills in as the service
 * sends more.
 */
interface TscObject<P : Enum<P>> {
  val id: Int
  val flags: Long
  val data: TscObjectData<P>
}

interface Type : TscObject<TypeObjectProperty>

interface Symbol : TscObject<SymbolObjectProperty>

@Suppress("EnumEntryName")
enum class TypeObjectProperty {
  symbol, aliasSymbol, value, types, typeArguments, properties, resolvedProperties, callSignatures, constructSignatures, indexInfos,
  resolvedTrueType, resolvedFalseType
}

@Suppress("EnumEntryName")
enum class SymbolObjectProperty { escapedName, type, declarations }

/** The compiler's TypeFlags that the IDE reads. */
@Suppress("ObjectPropertyName")
object TypeFlagsValues {
  const val any: Long = 1L
  const val `object`: Long = 1L shl 19
  const val conditional: Long = 1L shl 24
}

/**
 * True when any bit of value is set in flags: flags 5 and value 1 give true, while flags 4 and
 * value 1 give false.
 */
fun intersects(flags: Long, value: Long): Boolean = flags and value != 0L

/** Whether the server sent the type itself, not only a reference to it. */
fun hasTypeBody(type: Type): Boolean = type.flags != 0L

/** The objects of one type checker of the service, by id (symbols under negative keys). */
class TscTypeChecker(val ideProjectId: Int, val ideTypeCheckerId: Int) {
  /**
   * Types and symbols share this map, with symbols under negative keys.
   */
  val objects: MutableMap<Int, TscObject<*>> = java.util.concurrent.ConcurrentHashMap()
}
