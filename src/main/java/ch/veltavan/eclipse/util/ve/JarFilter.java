package ch.veltavan.eclipse.util.ve;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.internal.runtime.DevClassPathHelper;

/**
 * Filter some of compiled packages from run-time classpath within VE mode.
 * The axis libraries are matched differently in DEV and COMPILED mode.
 */
public class JarFilter
{
  /** Set true if the patterns have to be prepared for compiled ivy. 
   * For dev mode or test cases have to be switched to false*/
  private static boolean fCompiledIvyMode = !DevClassPathHelper.inDevelopmentMode();
  /**
   * Eclipse plugin jars directly inside a plugins folder, with either slash or backslash as
   * separator.
   */
  private final static Pattern FILTER_PATTERN_PLUGINS_IN_DESIGNER = Pattern.compile(".*[\\\\/]plugins[\\\\/]org\\.eclipse[\\w-\\._-]+\\.jar$");
  private final static Pattern FILTER_PATTERN_AXIS_LIBS_DEV = Pattern.compile(".*/ch.veltavan.ivy.webservice.execution/lib/axis.*\\.*jar$");
  /**
   * A compiled installation keeps axis jars under .cp/lib. In development mode they sit in the lib
   * folder of the webservice execution bundle.
   */
  private final static Pattern FILTER_PATTERN_AXIS_LIBS_COMPILED = Pattern.compile(".*/\\.cp/lib/axis.*\\.jar$");

  /** Protected for testing in change different modes.*/
  protected static void setTestCaseIvyRunningMode(boolean isCompiledIvy)
  {
    // The mode is static, so the change applies to every caller until set again.
    fCompiledIvyMode = isCompiledIvy;
  }

  /**
   * @param oneUrl of one JAR file
   * @return true if the JAR file should be excluded 
   */
  public static boolean exludeFromClassPath(URL oneUrl)
  {

    // Only local file URLs without host are checked; any other URL is never excluded.
    if ("file".equals(oneUrl.getProtocol()) && (oneUrl.getHost()==null || oneUrl.getHost().equals("")))
    {
      Matcher matcher = FILTER_PATTERN_PLUGINS_IN_DESIGNER.matcher(oneUrl.getPath());
      if (matcher.matches())
      {
        return true;
      }

      if (fCompiledIvyMode)
      {
        matcher = FILTER_PATTERN_AXIS_LIBS_COMPILED.matcher(oneUrl.getPath());
      }
      else
      {
        matcher = FILTER_PATTERN_AXIS_LIBS_DEV.matcher(oneUrl.getPath());
      }
      if (matcher.matches())
      {
        // exclude the axis libraries
        return true;
      }
    }
    return false;
  }
}
