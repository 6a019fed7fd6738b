package com.intellij.lang.typescript.tsc.gen

import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase

/** The type checker of the service that sent an object: its ids stay valid until the service drops its caches. */
class TypeScriptServerTypeCheckerContext(
  val ideProjectId: Int,
  val ideTypeCheckerId: Int,
  val requestUri: String,
  val typeEvaluationSupport: TypeScriptServiceEvaluationSupportBase,
) {
  @Volatile
  private var outdated = false

  val isUpToDate: Boolean get() = !outdated && typeEvaluationSupport.transferredData.isUpToDate(ideProjectId, ideTypeCheckerId)

  fun markOutdated() {
    outdated = true
  }
}

/** A type or symbol as read from the service, with the type checker it belongs to; its flags come with its body. */
abstract class TscObjectBase<P : Enum<P>>(override val id: Int, override var flags: Long, val context: TypeScriptServerTypeCheckerContext) : TscObject<P> {
  override val data: TscObjectData<P> = TscObjectData()
}

open class TypeBase(id: Int, flags: Long, context: TypeScriptServerTypeCheckerContext) : TscObjectBase<TypeObjectProperty>(id, flags, context), Type

open class SymbolBase(id: Int, flags: Long, context: TypeScriptServerTypeCheckerContext) : TscObjectBase<SymbolObjectProperty>(id, flags, context), Symbol

fun getIdeTypeCheckerContext(obj: TscObject<*>): TypeScriptServerTypeCheckerContext = (obj as TscObjectBase<*>).context
