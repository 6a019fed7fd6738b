// Stand-in for the reactive framework's view of a nullable property: each non-null value with a lifetime until it changes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) =
  view(lifetime) { valueLifetime, value -> if (value != null) handler(valueLifetime, value) }
