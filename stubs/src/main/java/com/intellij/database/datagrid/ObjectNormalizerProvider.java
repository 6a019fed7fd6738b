// Stand-in for the data-grid API's normalizer provider: one normalizer per request context, cached.
package com.intellij.database.datagrid;

import com.intellij.util.Function;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ObjectNormalizerProvider {
  public static Function<GridDataRequest.Context, ObjectNormalizer> getCache() {
    Map<GridDataRequest.Context, ObjectNormalizer> cache = new ConcurrentHashMap<>();
    return context -> cache.computeIfAbsent(context, c -> new ObjectNormalizer() { });
  }
}
