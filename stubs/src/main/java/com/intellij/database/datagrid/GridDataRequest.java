// Stand-in for the data-grid API's data request; here the contexts requests run in.
package com.intellij.database.datagrid;

public interface GridDataRequest {
  interface Context {
  }

  interface DatabaseContext extends Context {
  }
}
