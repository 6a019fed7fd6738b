/*
 * Keeps option items by name, and the editors built over them. Typed add methods wrap a value in
 * an item, and typed getters read it back by name. createEditor builds a compound editor with one
 * item editor for each item. addEditor records it and tells every editor listener registered up to
 * then.
 */
package y.option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A named set of option items and the editors made for them; editor listeners hear each editor
 * added.
 */
public class OptionHandler {
  private final String name;
  /**
   * A LinkedHashMap keeps items in the order they were added. Adding a second item under a used
   * name replaces the first but keeps its place in that order.
   */
  private final Map items = new LinkedHashMap();
  private final List editors = new ArrayList();
  private final List editorListeners = new ArrayList();

  public OptionHandler(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public OptionItem addItem(OptionItem item) {
    items.put(item.getName(), item);
    return item;
  }

  /**
   * The item starts at values[index], so index must be within the array, or this throws
   * ArrayIndexOutOfBoundsException.
   */
  public OptionItem addEnum(String name, Object[] values, int index) {
    return addItem(new EnumOptionItem(name, values, values[index]));
  }

  public OptionItem addDouble(String name, double value, double min, double max) {
    OptionItem item = addItem(new OptionItem(name, Double.class, Double.valueOf(value)));
    // The bounds go only into attributes under these plain keys; the value itself is not checked
    // against them.
    item.setAttribute("DoubleOptionItem.minValue", Double.valueOf(min));
    item.setAttribute("DoubleOptionItem.maxValue", Double.valueOf(max));
    return item;
  }

  public OptionItem addBool(String name, boolean value) {
    return addItem(new OptionItem(name, Boolean.class, Boolean.valueOf(value)));
  }

  public OptionItem addInt(String name, int value) {
    return addItem(new IntOptionItem(name, value));
  }

  public OptionItem addString(String name, String value) {
    return addItem(new OptionItem(name, String.class, value));
  }

  public OptionItem addFile(String name, String file) {
    return addItem(new FileOptionItem(name, file));
  }

  public OptionItem getItem(String name) {
    return (OptionItem) items.get(name);
  }

  /**
   * A new list each call, so changing it does not change the handler.
   */
  public List getItems() {
    return new ArrayList(items.values());
  }

  /** The value of the named item; an unknown name throws IllegalArgumentException. */
  public Object get(String name) {
    OptionItem item = getItem(name);
    if (item == null) {
      throw new IllegalArgumentException("no option " + name);
    }
    return item.getValue();
  }

  public void set(String name, Object value) {
    getItem(name).setValue(value);
  }

  /**
   * These cast the stored value: getInt on a Double item of 2.9 gives 2, and getBool on a
   * non-Boolean value throws ClassCastException.
   */
  public double getDouble(String name) { return ((Number) get(name)).doubleValue(); }
  public int getInt(String name) { return ((Number) get(name)).intValue(); }
  public boolean getBool(String name) { return ((Boolean) get(name)).booleanValue(); }
  public String getString(String name) { return (String) get(name); }

  public void addEditorListener(Editor.Listener listener) {
    editorListeners.add(listener);
  }

  public List getEditors() {
    return new ArrayList(editors);
  }

  /** Registers an editor of these items and tells the editor listeners. */
  public void addEditor(Editor editor) {
    editors.add(editor);
    Editor.Event e = new Editor.Event(this, editor);
    // Walks a copy of the listeners, so a listener may add or remove listeners while being told
    // without disturbing this loop.
    for (Iterator it = new ArrayList(editorListeners).iterator(); it.hasNext();) {
      ((Editor.Listener) it.next()).editorAdded(e);
    }
  }

  /** A new editor without a component: one item editor an item, registered here. */
  public CompoundEditor createEditor() {
    // The returned editor has no Swing component; asking for one throws
    // UnsupportedOperationException.
    DefaultCompoundEditor editor = new DefaultCompoundEditor() {
      public JComponent getComponent() {
        throw new UnsupportedOperationException();
      }
    };
    // Item editors are added in the items' insertion order.
    for (Iterator it = items.values().iterator(); it.hasNext();) {
      editor.addEditor(OptionItemEditor.create((OptionItem) it.next()));
    }
    addEditor(editor);
    return editor;
  }
}
