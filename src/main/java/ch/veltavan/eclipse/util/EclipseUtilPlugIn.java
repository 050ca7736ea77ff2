package ch.veltavan.eclipse.util;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of this bundle. It keeps the running instance and its bundle context.
 */
public class EclipseUtilPlugIn extends Plugin
{
  private static EclipseUtilPlugIn plugin;
  private BundleContext bundleContext;

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    bundleContext = context;
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    plugin = null;
    bundleContext = null;
    super.stop(context);
  }

  /**
   * @return the running instance, or <code>null</code> if the bundle is not started
   */
  public static EclipseUtilPlugIn getDefault()
  {
    return plugin;
  }

  /**
   * @return the context of this bundle while it is started
   */
  public BundleContext getBundleContext()
  {
    return bundleContext;
  }
}
