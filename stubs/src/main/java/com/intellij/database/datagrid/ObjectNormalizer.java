// Stand-in for the data-grid API's normalizer of cell values of one request context.
package com.intellij.database.datagrid;

public interface ObjectNormalizer {
}
