// Stand-in for the terminal emulator's connection to a tty: the characters read from it and the bytes written to it.
package com.jediterm.terminal;

import com.jediterm.core.util.TermSize;
import java.awt.Dimension;
import java.io.IOException;

public interface TtyConnector {
  int read(char[] buf, int offset, int length) throws IOException;

  void write(byte[] bytes) throws IOException;

  void write(String string) throws IOException;

  boolean isConnected();

  int waitFor() throws InterruptedException;

  boolean ready() throws IOException;

  String getName();

  void close();

  default void resize(TermSize termSize) {
    resize(new Dimension(termSize.getColumns(), termSize.getRows()));
  }

  default void resize(Dimension termWinSize) {
  }
}
