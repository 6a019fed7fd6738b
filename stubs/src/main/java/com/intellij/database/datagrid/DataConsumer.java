// Stand-in for the data-grid API's data consumer; here its column and row records.
package com.intellij.database.datagrid;

import java.util.Arrays;

public interface DataConsumer {
  final class Column implements GridColumn {
    private final int columnNumber;
    private final String name;
    private final int type;
    private final String typeName;
    private final String javaClassName;

    public Column(int columnNumber, String name, int type, String typeName, String javaClassName) {
      this.columnNumber = columnNumber;
      this.name = name;
      this.type = type;
      this.typeName = typeName;
      this.javaClassName = javaClassName;
    }

    public int getColumnNumber() { return columnNumber; }

    @Override
    public String getName() { return name; }

    public int getType() { return type; }

    public String getTypeName() { return typeName; }

    public String getJavaClassName() { return javaClassName; }

    @Override
    public String toString() { return name + ":" + typeName; }
  }

  final class Row implements GridRow {
    private final int rowNum;
    private final Object[] values;

    private Row(int rowNum, Object[] values) {
      this.rowNum = rowNum;
      this.values = values;
    }

    public static Row create(int rowNum, Object[] values) {
      return new Row(rowNum, values.clone());
    }

    public int getRowNum() { return rowNum; }

    @Override
    public Object getValue(int columnNum) { return columnNum < values.length ? values[columnNum] : null; }

    @Override
    public int getSize() { return values.length; }

    @Override
    public String toString() { return rowNum + ": " + Arrays.toString(values); }
  }
}
