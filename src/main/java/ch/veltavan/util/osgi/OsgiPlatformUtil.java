package ch.veltavan.util.osgi;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.osgi.framework.FrameworkUtil;

/**
 * Facts about the running OSGi framework.
 */
public class OsgiPlatformUtil
{
  /**
   * @return the install area (<code>osgi.install.area</code>) of the running framework, or
   *         <code>null</code> if it has none
   */
  public static File getOsgiInstallArea()
  {
    String installArea = FrameworkUtil.getBundle(OsgiPlatformUtil.class).getBundleContext()
            .getProperty("osgi.install.area");
    if (installArea == null)
    {
      return null;
    }
    try
    {
      return new File(new URL(installArea).getFile());
    }
    catch (MalformedURLException ex)
    {
      return new File(installArea);
    }
  }
}
