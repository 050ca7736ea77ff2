/*
 * Checks which classpath URLs JarFilter excludes: Eclipse platform jars lying directly in a
 * plugins folder, and the axis jar from one of two locations depending on a static running-mode
 * switch. Since that switch is static and shared, it is set back to true after each test.
 */
package ch.veltavan.eclipse.util.ve;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class JarFilterIT
{
  /**
   * The same axis jar in two locations; the running mode decides which one is excluded.
   */
  private static final String COMPILED_AXIS = "file:/ivy/.cp/lib/axis-1.4.jar";
  private static final String DEV_AXIS = "file:/ws/ch.veltavan.ivy.webservice.execution/lib/axis-1.4.jar";

  @AfterEach
  public void resetMode()
  {
    JarFilter.setTestCaseIvyRunningMode(true);
  }

  @Test
  public void pluginJarsAndAxisJarsOfTheModeAreExcluded() throws Exception
  {
    assertTrue(JarFilter.exludeFromClassPath(new URL("file:/eclipse/plugins/org.eclipse.core.runtime_3.31.0.jar")));
    // A Windows path with backslashes in a file URL is matched as well.
    assertTrue(JarFilter.exludeFromClassPath(new URL("file:C:\\eclipse\\plugins\\org.eclipse.osgi_3.19.0.jar")));
    assertFalse(JarFilter.exludeFromClassPath(new URL("file:/eclipse/plugins/ch.veltavan.base.jar")));
    // A jar in a subfolder of plugins, or one served over http, is not excluded.
    assertFalse(JarFilter.exludeFromClassPath(new URL("file:/eclipse/plugins/sub/org.eclipse.osgi.jar")));
    assertFalse(JarFilter.exludeFromClassPath(new URL("http://host/plugins/org.eclipse.osgi.jar")));
    JarFilter.setTestCaseIvyRunningMode(true);
    assertTrue(JarFilter.exludeFromClassPath(new URL(COMPILED_AXIS)));
    assertFalse(JarFilter.exludeFromClassPath(new URL(DEV_AXIS)));
    JarFilter.setTestCaseIvyRunningMode(false);
    assertFalse(JarFilter.exludeFromClassPath(new URL(COMPILED_AXIS)));
    assertTrue(JarFilter.exludeFromClassPath(new URL(DEV_AXIS)));
  }
}
