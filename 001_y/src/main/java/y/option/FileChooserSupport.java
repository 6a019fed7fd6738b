package y.option;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Opens a Swing file chooser for an option item. The item's attributes named by the settings'
 * keys give the title and, with the value "save", a save dialog instead of an open dialog.
 */
class FileChooserSupport {
  private FileChooserSupport() {
  }

  /** Which item attributes configure the chooser, and its filter. */
  interface Settings {
    String getChooserTitleKey();

    String getChooserMethodKey();

    FileFilter getFileFilter(OptionItem ui);
  }

  /** A configured chooser. */
  static final class Chooser {
    /**
     * Each chooser has its own JFileChooser, so the current directory is not shared between
     * choosers.
     */
    final JFileChooser fileChooser = new JFileChooser();
    boolean save;

    /** The chosen file, or null when cancelled. */
    File showDialog(Component parent) {
      int answer = save ? fileChooser.showSaveDialog(parent) : fileChooser.showOpenDialog(parent);
      // Cancel, close and error all give null.
      return answer == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
    }
  }

  static Chooser createChooser(OptionItem item, Settings settings) {
    Chooser chooser = new Chooser();
    Object title = item.getAttribute(settings.getChooserTitleKey());
    // Without a title attribute, the item name is the title.
    chooser.fileChooser.setDialogTitle(title != null ? title.toString() : item.getName());
    // Only the exact string "save" gives a save dialog; any other value, or none, gives an open
    // dialog.
    chooser.save = "save".equals(item.getAttribute(settings.getChooserMethodKey()));
    FileFilter filter = settings.getFileFilter(item);
    // A null filter keeps the chooser's default filter.
    if (filter != null) {
      chooser.fileChooser.setFileFilter(filter);
    }
    return chooser;
  }

  static void setCurrentDirectory(Chooser chooser, File directory) {
    chooser.fileChooser.setCurrentDirectory(directory);
  }
}
