package y.option;

/**
 * A list of allowed values.
 */
class EnumList {
  private Object[] values;

  EnumList(Object[] values) {
    this.values = values;
  }

  Object[] getEnum() {
    return values;
  }

  void setEnum(Object[] values) {
    this.values = values;
  }

  /** The index of the first equal value, or -1. */
  int indexOf(Object value) {
    // A null list gives -1. Values compare by ValueUtil.differs, not by identity.
    for (int i = 0; values != null && i < values.length; i++) {
      if (!ValueUtil.differs(values[i], value)) {
        return i;
      }
    }
    return -1;
  }
}
