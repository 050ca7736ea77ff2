/*
 * Runs the Eclipse and OSGi dumpers into one text report, each under its own title. It then checks
 * that the report holds the running platform's instance location, its command-line arguments and
 * the bundle entries. The expected text shows the layout: a title line, then a line of dashes as
 * long as the title.
 */
package ch.veltavan.eclipse.util.error.dumper.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

public class DumperIT
{
  @Test
  public void runningPlatformIsWrittenOut()
  {
    StringWriter report = new StringWriter();
    DumperContext ctx = new DumperContext(new PrintWriter(report));
    for (Dumper dumper : List.of(new EclipseDumper(), new OsgiDumper()))
    {
      ctx.title(dumper.name());
      dumper.dump(ctx);
    }
    // Flushing first makes sure everything written through the PrintWriter has reached the
    // StringWriter before it is read.
    ctx.pw().flush();
    String text = report.toString();
    assertTrue(text.contains("\nEclipse\n-------\n"), text);
    assertTrue(text.contains("\nInstance: " + Platform.getInstanceLocation().getURL() + "\n"), text);
    assertTrue(text.contains("\nCommand Line Args: [" + String.join(", ", Platform.getCommandLineArgs()) + "]\n"), text);
    assertTrue(text.contains("\nOSGI\n----\n"), text);
    // This bundle's entry is its symbolic name underlined with dashes, followed by its name and
    // its version.
    assertTrue(text.contains("\nch.veltavan.eclipse.util\n------------------------\nName: Eclipse Utilities\nVersion: "), text);
    assertTrue(text.contains("\norg.eclipse.core.runtime\n"), text);
    assertTrue(text.contains("\nState: Active\n"), text);
  }
}
