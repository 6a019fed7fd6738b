// Stand-in for the host platform's builder of HTML text: plain text is escaped, raw HTML is kept.
package com.intellij.openapi.util.text;

public final class HtmlBuilder {
  private final StringBuilder myHtml = new StringBuilder();

  public HtmlBuilder append(String text) {
    myHtml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    return this;
  }

  public HtmlBuilder append(HtmlChunk chunk) {
    myHtml.append(chunk);
    return this;
  }

  public HtmlBuilder appendRaw(String html) {
    myHtml.append(html);
    return this;
  }

  @Override
  public String toString() {
    return myHtml.toString();
  }
}
