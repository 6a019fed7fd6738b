package y.option;

/**
 * An option whose value names a file.
 */
public class FileOptionItem extends OptionItem {
  public FileOptionItem(String name, String file) {
    // The file is held as a String path.
    super(name, String.class, file);
  }
}
