package y.option;

/**
 * What an item editor tells about its item and its own state.
 */
interface ItemEditorState {
  String getItemName();

  Object getAttributeValue(String key);

  boolean isItemEnabled();

  boolean isAdoptable();

  boolean isCommittable();
}
