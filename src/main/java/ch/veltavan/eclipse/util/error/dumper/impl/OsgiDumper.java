/*
 * Lists every bundle known to the OSGi framework, each under its symbolic name as a title, with
 * its Bundle-Name and Bundle-Vendor headers, version, readable state and install location. The
 * bundle list comes from the bundle context of the org.eclipse.osgi bundle.
 */
package ch.veltavan.eclipse.util.error.dumper.impl;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;

import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class OsgiDumper implements Dumper
{
  @Override
  public String name()
  {
    return "OSGI";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    // When the org.eclipse.osgi bundle cannot be found, only a notice is printed.
    var osgi = Platform.getBundle("org.eclipse.osgi");
    if (osgi == null)
    {
      ctx.print("No OSGi framework found!");
      return;
    }

    var bundles = osgi.getBundleContext().getBundles();
    for (var bundle : bundles)
    {
      ctx.title(bundle.getSymbolicName());
      ctx.value("Name", bundle.getHeaders().get("Bundle-Name"));
      ctx.value("Version", Objects.toString(bundle.getVersion()));
      ctx.value("State", getState(bundle.getState()));
      ctx.value("Vendor", bundle.getHeaders().get("Bundle-Vendor"));
      ctx.value("Location", bundle.getLocation());
    }
  }

  /**
   * Maps a Bundle state constant to a word; any other value appears as "Unknown (n)" with the raw
   * number.
   */
  private String getState(int state)
  {
    return switch (state)
    {
      case Bundle.UNINSTALLED -> "Uninstalled";
      case Bundle.INSTALLED -> "Installed";
      case Bundle.RESOLVED -> "Resolved";
      case Bundle.STARTING -> "Starting";
      case Bundle.STOPPING -> "Stopping";
      case Bundle.ACTIVE -> "Active";
      default -> "Unknown (" + state + ")";
    };
  }
}
