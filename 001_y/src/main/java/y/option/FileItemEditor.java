package y.option;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import y.util.D;

/**
 * Editor for a {@link FileOptionItem} and other {@link OptionItem} instances whose value represents a {@link java.io.File} e.g. represented as {@link java.lang.String} values.
 * This editor extends {@link y.option.TextButtonItemEditor} and opens a file chooser for selecting a file.
 */
class FileItemEditor extends TextButtonItemEditor {

  /**
   * Fixed chooser settings shared by every browse action of this editor; they are read only when
   * the button fires.
   */
  final FileChooserConfig chooser;

  FileItemEditor(final OptionItem ui, Map attributeMap) {
    super(ui, attributeMap, new JTextField(5));
    // The listener is added before chooser is assigned, which works because chooser is only read
    // inside actionPerformed.
    browseControl.addActionListener(createActionListener());
    chooser = new FileChooserConfig();
  }

  protected ActionListener createActionListener() {
    return new FileChooserAction();
  }

  private static final class FileChooserConfig implements FileChooserSupport.Settings {

    public String getChooserTitleKey() {
      return "FileOptionItem.fileChoose";
    }

    public String getChooserMethodKey() {
      return "FileOptionItem.fileChooserMethod";
    }

    /**
     * Returns null for every item, so no file filter is supplied.
     */
    public FileFilter getFileFilter(OptionItem ui) {
      return null;
    }

  }

  class FileChooserAction implements ActionListener {

    public void actionPerformed(final ActionEvent evt) {
      FileChooserSupport.Chooser fileChooser = FileChooserSupport.createChooser(item, chooser);

      prepareChooser(fileChooser);
      // A null result means nothing was picked, and the value stays as it was.
      final File file = fileChooser.showDialog(getComponent());

      if (file != null) {
        try {
          // This is no file explicitly specified in the dialog, take the directory instead
          final File undeterminedFilename = file;
          final String selectedFilename;
          // A name that does not exist falls back to its parent folder, so /tmp/new.txt yields the
          // canonical form of /tmp.
          if (!undeterminedFilename.exists()) {
            File parentFile = undeterminedFilename.getParentFile();
            selectedFilename = parentFile.getCanonicalPath();
          } else {
            selectedFilename = undeterminedFilename.getCanonicalPath();
          }
          setValue(toFileUrl(selectedFilename));
          setValueUndefined(false);
          textField.requestFocus();
        } catch (IOException e) {
          // Canonical path lookup can throw IOException; the pick is then dropped and only logged.
          D.bug(new StringBuffer("file problem: ").append(e).toString());
        }
      }
    }

    String toFileUrl(String filename) {
      if (Boolean.TRUE.equals(getItem().getAttribute("FileOptionItem.prefixFileProtocol"))) {
        return filename.startsWith("file://") || filename.trim().length() == 0 ? filename : new StringBuffer("file://").append(filename).toString();
      }
      return filename;
    }

    String stripFileProtocol(String filename) {
      if (Boolean.TRUE.equals(getItem().getAttribute("FileOptionItem.prefixFileProtocol"))) {
        return filename.startsWith("file://") ? filename.substring("file://".length()) : filename;
      }
      return filename;
    }

    private void prepareChooser(FileChooserSupport.Chooser fileChooser) {
      final String filename = stripFileProtocol(textField.getText());
      // Empty text leaves the chooser's starting folder untouched; a directory is used as it is,
      // and a file path contributes its parent.
      if (filename.length() > 0) {
        final File file = new File(filename);
        final File container = file.isDirectory() ? file : file.getParentFile();
        FileChooserSupport.setCurrentDirectory(fileChooser, container);
      }
    }
  }
}
