// Stand-in for the host platform's piece of HTML text.
package com.intellij.openapi.util.text;

public final class HtmlChunk {
  private final String myHtml;

  private HtmlChunk(String html) {
    myHtml = html;
  }

  public static HtmlChunk br() {
    return new HtmlChunk("<br/>");
  }

  @Override
  public String toString() {
    return myHtml;
  }
}
