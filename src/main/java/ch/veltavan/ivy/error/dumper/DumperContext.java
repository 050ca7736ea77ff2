package ch.veltavan.ivy.error.dumper;

import java.io.PrintWriter;

/**
 * Writes titled sections of name/value lines to a {@link PrintWriter}.
 */
public class DumperContext
{
  private final PrintWriter pw;

  /**
   * @param pw the writer the report goes to
   */
  public DumperContext(PrintWriter pw)
  {
    this.pw = pw;
  }

  /**
   * @return the writer the report goes to
   */
  public PrintWriter pw()
  {
    return pw;
  }

  /**
   * Writes a line of text.
   * @param text the text
   */
  public void print(String text)
  {
    pw.println(text);
  }

  /**
   * Starts a section.
   * @param title the section's title
   */
  public void title(String title)
  {
    pw.println();
    pw.println(title);
    pw.println("-".repeat(title.length()));
  }

  /**
   * Writes a name/value line.
   * @param name the name
   * @param value the value
   */
  public void value(String name, String value)
  {
    pw.println(name + ": " + value);
  }
}
