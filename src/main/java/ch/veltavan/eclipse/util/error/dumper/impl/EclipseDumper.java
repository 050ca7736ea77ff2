/*
 * Writes a plain-text report on the running Eclipse platform into a DumperContext. It covers
 * product details when a product is defined, the platform locations, the command-line and
 * application arguments, and every bundle group from each bundle group provider. Sections open
 * with ctx.title and entries go through ctx.value, while dumpBundles writes the bundle lists
 * straight to the context's PrintWriter.
 */
package ch.veltavan.eclipse.util.error.dumper.impl;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class EclipseDumper implements Dumper
{
  @Override
  public String name()
  {
    return "Eclipse";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    // Without a running platform there is nothing to query, so one notice line is printed and the
    // dump stops there.
    if (!Platform.isRunning())
    {
      ctx.pw().println("No Eclipse platform found!");
      return;
    }

    // The whole product section is skipped when no product is defined.
    if (Platform.getProduct() != null)
    {
      ctx.title("Product");
      ctx.value("Id", Platform.getProduct().getId());
      ctx.value("Name", Platform.getProduct().getName());
      ctx.value("Application", Platform.getProduct().getApplication());
      ctx.value("Bundle", Platform.getProduct().getDefiningBundle().getSymbolicName());
    }

    ctx.title("Locations");
    ctx.value("User", Objects.toString(Platform.getUserLocation().getURL()));
    ctx.value("Install", Objects.toString(Platform.getInstallLocation().getURL()));
    ctx.value("Instance", Objects.toString(Platform.getInstanceLocation().getURL()));
    ctx.value("Location", Objects.toString(Platform.getLocation()));
    ctx.value("Log File", Objects.toString(Platform.getLogFileLocation()));
    ctx.value("Configuration", Objects.toString(Platform.getConfigurationLocation().getURL()));

    ctx.title("Arguments");
    ctx.value("Command Line Args", Arrays.toString(Platform.getCommandLineArgs()));
    ctx.value("Application Args", Arrays.toString(Platform.getApplicationArgs()));

    ctx.title("Features");
    // Each bundle group gets a title of its own, named by its identifier, followed by its details
    // and bundles.
    for (var bundleProvider : Platform.getBundleGroupProviders())
    {
      for (var bundleGroup : bundleProvider.getBundleGroups())
      {
        ctx.title(bundleGroup.getIdentifier());
        ctx.value("Name", bundleGroup.getName());
        ctx.value("Description", bundleGroup.getDescription());
        ctx.value("Provider", bundleGroup.getProviderName());
        ctx.value("Version", bundleGroup.getVersion());
        // The label ends without a line break so that the bundle list continues on the same line.
        ctx.pw().print("Bundles: ");
        dumpBundles(ctx.pw(), bundleGroup.getBundles());
      }
    }
  }

  /**
   * Prints the bundles as "name (version)" entries, comma-separated and three per line, with
   * continuation lines indented by three spaces. For five bundles A to E it prints "A (v), B (v),
   * C (v)", a line break, then "   D (v), E (v)" and a final line break. An empty array prints
   * nothing, not even a line break.
   */
  private void dumpBundles(PrintWriter pw, Bundle[] bundles)
  {
    var first = true;
    var newLine = false;
    var count = 0;
    for (var bundle : bundles)
    {
      if (!first)
      {
        pw.print(", ");
      }
      if (newLine)
      {
        pw.print("   ");
      }
      first = false;
      newLine = false;
      pw.print(bundle.getSymbolicName());
      pw.print(" (");
      pw.print(bundle.getVersion());
      pw.print(")");
      count++;
      if ((count % 3) == 0)
      {
        pw.println();
        first = true;
        newLine = true;
      }
    }
    // A closing line break is still owed only when the last line holds fewer than three bundles,
    // because after exactly three the modulo branch has already ended the line.
    if (!first)
    {
      pw.println();
    }
  }

}
