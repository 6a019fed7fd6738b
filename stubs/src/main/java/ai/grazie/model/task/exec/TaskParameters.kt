// Stand-in for the AI gateway client's parameters of a task call, by key.
package ai.grazie.model.task.exec

class TaskParameters(val values: Map<String, Any?>) {
  class Key<T>(val name: String)

  class Builder {
    internal val values = LinkedHashMap<String, Any?>()

    fun <T> add(key: Key<T>, value: T) {
      values[key.name] = value
    }
  }

  operator fun get(name: String): Any? = values[name]

  companion object {
    fun build(init: Builder.() -> Unit): TaskParameters = TaskParameters(Builder().apply(init).values)
  }
}
