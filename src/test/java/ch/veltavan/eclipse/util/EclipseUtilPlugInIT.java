/*
 * Checks, inside a running OSGi framework, that the bundle holding EclipseUtilPlugIn is active and
 * that its singleton returns the same bundle context the framework reports.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class EclipseUtilPlugInIT
{
  @Test
  public void bundleIsActiveWithItsContext()
  {
    Bundle bundle = FrameworkUtil.getBundle(EclipseUtilPlugIn.class);
    assertEquals(Bundle.ACTIVE, bundle.getState());
    assertEquals(bundle.getBundleContext(), EclipseUtilPlugIn.getDefault().getBundleContext());
  }
}
