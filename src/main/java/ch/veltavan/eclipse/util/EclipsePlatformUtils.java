/*
 * Resolves OSGi bundles and turns their Bundle-ClassPath headers into file URLs or a
 * path-separated class path string, optionally following required bundles recursively.
 * getClassPath(Bundle) walks the resolved requirements depth-first, and
 * getClasspathWithoutDependent collects each bundle's own entries. The "." entry is mapped through
 * getBundleLocation to the bundle's file on disk, while other entries are resolved inside the
 * bundle with FileLocator. In development mode, dev class path entries replace ".". The remaining
 * methods look up bundles, read the platform command line, and extract single bundle entries to
 * local files.
 */
package ch.veltavan.eclipse.util;

import ch.veltavan.log.Logger;
import ch.veltavan.util.osgi.OsgiPlatformUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.internal.runtime.DevClassPathHelper;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.internal.loader.ModuleClassLoader;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class EclipsePlatformUtils
{
  private static final Logger LOGGER = Logger.getPackageLogger(EclipsePlatformUtils.class);

  /**
   * isPluginTestRunning treats either of these two flags on the platform command line as a sign of
   * a test launch.
   */
  private final static String MAVEN_SUREFIRE_PLUGIN_TEST_RUNNER_COMMAND = "-testproperties";

  private static final String ECLIPSE_PLUGIN_TEST_RUNNER_COMMAND = "-testLoaderClass";

  public static List<String> getClassPathEntries(Bundle bundle) throws BundleException
  {
    // Each header element may carry several comma-separated value components, and all of them are
    // flattened into one list of entry names.
    ManifestElement[] classpathElements = ManifestElement.parseHeader(
            Constants.BUNDLE_CLASSPATH, bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH));
    return getClassPath(classpathElements);
  }
  
  public static Bundle getBundle(BundleDescription bundleDescription)
  {
    return EclipseUtilPlugIn.getDefault().getBundleContext().getBundle(bundleDescription.getBundleId());
  }

  /**
   * Linear scan over all installed bundles; returns the first one whose symbolic name matches, or
   * null if none does.
   */
  public static Bundle getBundle(String symbolicName)
  {
    Bundle[] bundles = EclipseUtilPlugIn.getDefault().getBundleContext().getBundles();
    for (Bundle bundle : bundles)
    {
      if (bundle.getSymbolicName().equals(symbolicName))
      {
        return bundle;
      }
    }
    return null;
  }

  public static Bundle getBundle(Class<?> type)
  {
    if (type != null)
    {
      ClassLoader classLoader = type.getClassLoader();
      // Classes from the bootstrap loader or any non-OSGi loader fail this test, so they yield
      // null, as does a null type.
      if (classLoader instanceof ModuleClassLoader)
      {
        return ((ModuleClassLoader)classLoader).getBundle();
      }
    }
    return null;
  }

  private static List<String> getClassPath(ManifestElement[] classpath)
  {
    if (classpath == null)
    {
      // A bundle without a Bundle-ClassPath header uses "." as its default class path, meaning the
      // bundle root itself.
      return Arrays.asList("."); // see Bundle
    }
    return Arrays.stream(classpath).flatMap(entry -> Arrays.stream(entry.getValueComponents()))
            .collect(Collectors.toList());
  }

  public static URL[] getClassPath(Bundle bundle) throws BundleException, IOException
  {
    // Ids of bundles already visited, so shared or cyclic requirements are walked only once.
    List<Long> bundles = new ArrayList<>();
    List<URL> entries = new ArrayList<>();
    BundleDescription bundleDescription = EclipsePlatformUtils.getBundleDescription(bundle);
    getClassPath(bundles, entries, bundleDescription, bundle);
    return entries.toArray(new URL[entries.size()]);
  }

  private static void getClassPath(List<Long> bundles, List<URL> entries, BundleDescription bundleDescription,
          Bundle bundle)
          throws BundleException, IOException
  {
    // The bundle's own entries come first, then each required bundle in resolution order. For
    // example, if A requires B and C and B requires C, the result is A, B, C, and C is skipped
    // when reached again from A.
    getClasspathWithoutDependent(entries, bundleDescription, bundle);
    bundles.add(bundleDescription.getBundleId());
    for (BundleDescription requiredBundle : bundleDescription.getResolvedRequires())
    {
      if (!bundles.contains(requiredBundle.getBundleId()))
      {
        getClassPath(bundles, entries, requiredBundle, getBundle(requiredBundle));
      }
    }
  }

  private static void getClasspathWithoutDependent(List<URL> entries, BundleDescription bundleDescription,
          Bundle bundle)
          throws BundleException, MalformedURLException, IOException
  {
    List<String> cpEntries = getClassPathEntries(bundle);
    if (DevClassPathHelper.inDevelopmentMode())
    {
      // Example: cp [".", "lib/a.jar"] with dev entries ["bin"] becomes ["lib/a.jar", "bin"].
      cpEntries = addDevClassPathEntries(bundleDescription, cpEntries);
    }
    
    for (String entry : cpEntries)
    {
      if (".".equals(entry))
      {
        // "." stands for the whole bundle, so its canonical location on disk becomes the class
        // path entry instead of a bundle entry URL.
        URL url = new URL("file", null, getBundleLocation(bundle).getCanonicalPath());
        LOGGER.debug("Add classpath {0}_{1}/{2}->{3}",
                bundleDescription.getSymbolicName(), 
                bundleDescription.getVersion(), 
                entry, url);
        entries.add(url);
        continue;
      }

      URL url = bundle.getEntry("/" + entry);
      // Entries missing from the bundle are dropped silently, and so is every non-"." entry of the
      // bundle named "system.bundle".
      if (url != null && !"system.bundle".equals(bundle.getSymbolicName()))
      {
        url = FileLocator.toFileURL(url);
        LOGGER.debug("Add classpath {0}_{1}/{2}->{3}",
                bundleDescription.getSymbolicName(), bundleDescription.getVersion(),entry,url);
        entries.add(url);
      }
    }
  }

  /**
   * Checks if the given bundle does have a dev mode path.
   * 
   * @return extended classpath entries list
   */
  private static List<String> addDevClassPathEntries(BundleDescription bundleDescription, List<String> cpEntries)
  {
    String[] devEntries = DevClassPathHelper.getDevClassPath(bundleDescription.getSymbolicName());
    if (devEntries == null || devEntries.length == 0)
    {
      return cpEntries;
    }

    // Copy first so the caller's list, possibly the fixed-size one from Arrays.asList, is never
    // modified.
    List<String> entries = new ArrayList<>(devEntries.length + cpEntries.size());
    entries.addAll(cpEntries);
    // Only the first "." is removed; duplicates from devEntries are not appended twice.
    entries.remove(".");
    for (String entry : devEntries)
    {
      if(!entries.contains(entry))
      {
        entries.add(entry);
      }
    }
    return entries;
  }

  public static File getBundleLocation(Bundle bundle)
  {
    String OSGI_PLUGIN_NAME = "/plugins/org.eclipse.osgi_";

    File eclipseDir = OsgiPlatformUtil.getOsgiInstallArea();
    String bundleLocation = bundle.getLocation();
    // Each known location prefix is stripped. The remainder is used as-is if that file exists;
    // otherwise it is resolved under the OSGi install area. For example,
    // "reference:file:plugins/x_1.0.jar" gives installArea/plugins/x_1.0.jar when
    // plugins/x_1.0.jar is not found from the working directory.
    if (bundleLocation.startsWith("update@"))
    {
      bundleLocation = bundleLocation.substring("update@".length());
      File bundleFile = new File(bundleLocation);
      if(bundleFile.exists())
      {
        return bundleFile;
      }
      return new File(eclipseDir, bundleLocation);
    }
    else if (bundleLocation.startsWith("initial@reference:file:"))
    {
      bundleLocation = bundleLocation.substring("initial@reference:file:".length());
      File bundleFile = new File(bundleLocation);
      if(bundleFile.exists())
      {
        return bundleFile;
      }
      return new File(eclipseDir, bundleLocation);
    }
    else if ("System Bundle".equals(bundleLocation))
    {
      // The system bundle has no file location, so its jar is derived from its Bundle-Version
      // header under the install area's plugins folder.
      return new File(eclipseDir, OSGI_PLUGIN_NAME + bundle.getHeaders().get("Bundle-Version") + ".jar");
    }
    else if (bundleLocation.startsWith("reference:file:"))
    {
      bundleLocation = bundleLocation.substring("reference:file:".length());
      File bundleFile = new File(bundleLocation);
      if(bundleFile.exists())
      {
        return bundleFile;
      }
      return new File(eclipseDir, bundleLocation);
    }
    else
    {
      // Any other location string is taken literally as a file path.
      return new File(bundleLocation);
    }
  }

  /**
   * @return whether Eclipse is currently running
   */
  public static boolean isEclipseRunning()
  {
    return Platform.isRunning();
  }

  /**
   * @return whether the Eclipse Plugin testing-framework has started Eclipse for running junit-test-cases
   */
  public static boolean isPluginTestRunning()
  {
    List<String> commandLineArgs = Arrays.asList(Platform.getCommandLineArgs());
    if (commandLineArgs.contains(ECLIPSE_PLUGIN_TEST_RUNNER_COMMAND)
            || commandLineArgs.contains(MAVEN_SUREFIRE_PLUGIN_TEST_RUNNER_COMMAND))
    {
      return true;
    }
    return false;
  }

  public static BundleDescription getBundleDescription(Bundle bundle)
  {
    // Reads the resolver state without a copy; returns the description whose id matches this
    // bundle.
    return Platform.getPlatformAdmin().getState(false).getBundle(bundle.getBundleId());
  }
  
  
  public static Path extractBundleEntry(Bundle bundle, String path) throws IOException
  {
    // Extracts the entry first, then converts the file part of the resulting local URL into a
    // Path.
    return new File(extractBundleEntryToLocalUrl(bundle, path).getFile()).toPath();
  }
  
  public static URL extractBundleEntryToLocalUrl(Bundle bundle, String path) throws IOException
  {
    var entry = bundle.getEntry(path);
    if(entry == null)
    {
      // When there is no exact entry, the path is split at its last "/" into a folder and a file
      // pattern, searched non-recursively. For example, "lib/foo-*.jar" searches "lib" for
      // "foo-*.jar". Exactly one match is required.
      String entryPath = StringUtils.substringBeforeLast(path, "/");
      String filePattern = StringUtils.substringAfterLast(path, "/");
      var urls = bundle.findEntries(entryPath, filePattern, false);
      if (urls == null || !urls.hasMoreElements())
      {
        throw new IOException("Entry " + path + " not found in bundle " + bundle.getSymbolicName());
      }
      entry = urls.nextElement();
      if(urls.hasMoreElements())
      {
        throw new IOException("Fount multiple results for Entry " + path + " in bundle " + bundle.getSymbolicName());
      }
    }
    // FileLocator converts the bundle URL into a file: URL on the local file system.
    return FileLocator.toFileURL(entry);
  }
  
  public static String getAbsoluteClassPathFromBundle(Bundle bundle) throws BundleException, IOException
  {
    URL[] pathEntries = getClassPath(bundle);

    // The capacity is a rough estimate of 50 characters per entry.
    StringBuilder classPath = new StringBuilder(pathEntries.length * 50);
    for (URL pathEntry : pathEntries)
    {
      String urlFileStr = pathEntry.getFile();
      // URLs whose file part does not exist on disk are logged and left out, so the result may
      // have fewer entries than the class path.
      if (urlFileStr != null && new File(urlFileStr).exists())
      {
        if (classPath.length() > 0)
        {
          classPath.append(File.pathSeparatorChar);
        }
        classPath.append(urlFileStr);
      }
      else
      {
        LOGGER
            .warn(
                "A classpath entry was excluded from the classpath of bundle ''{0}''. Reason: file ''{1}'' does not exist.",
                bundle.getSymbolicName(), pathEntry);
      }
    }

    classPath.trimToSize();
    return classPath.toString();
  }

  /**
   * Only this bundle's own entries; required bundles are not followed.
   */
  public static URL[] getClasspathWithoutDependent(Bundle bundle) throws BundleException, IOException
  {
    List<URL> entries = new ArrayList<>();
    BundleDescription bundleDescription = EclipsePlatformUtils.getBundleDescription(bundle);
    getClasspathWithoutDependent(entries, bundleDescription, bundle);
    return entries.toArray(new URL[entries.size()]);
  }

}
