/*
 * Integration tests of EclipsePlatformUtils in the running platform: bundle lookup by name, class
 * and description, class paths of a bundle with and without its required bundles, extraction of
 * entries from a bundle, and the platform state. Before each test a small bundle is built in
 * memory and installed through the bundle context of EclipseUtilPlugIn, which must therefore be
 * started. The bundle is uninstalled again after each test.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class EclipsePlatformUtilsIT
{
  /** Installed from a stream under a location that is no file, with two jars around its root. */
  private Bundle library;

  @BeforeEach
  public void installLibrary() throws Exception
  {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
    manifest.getMainAttributes().putValue("Bundle-SymbolicName", "test.library");
    // The two nested jars stand on either side of '.', so the tests can check both the order of
    // entries and how '.' is handled.
    manifest.getMainAttributes().putValue("Bundle-ClassPath", "lib/a.jar,.,lib/b.jar");
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    try (JarOutputStream out = new JarOutputStream(jar, manifest))
    {
      for (String name : List.of("lib/a.jar", "lib/b.jar"))
      {
        out.putNextEntry(new JarEntry(name));
        // Each nested jar holds its own name as bytes, so an extracted copy can be told apart by
        // its content.
        out.write(name.getBytes());
      }
    }
    // The content comes from the stream, while the location string is only a name for the bundle.
    library = EclipseUtilPlugIn.getDefault().getBundleContext()
            .installBundle("missing/library.jar", new ByteArrayInputStream(jar.toByteArray()));
  }

  @AfterEach
  public void uninstallLibrary() throws Exception
  {
    library.uninstall();
  }

  /**
   * Turns each URL into a file of its path part, so the results can be compared with the canonical
   * jar files.
   */
  private static List<File> files(URL[] urls)
  {
    return Arrays.stream(urls).map(url -> new File(url.getFile())).collect(Collectors.toList());
  }

  @Test
  public void bundleLookup()
  {
    Bundle runtime = EclipsePlatformUtils.getBundle("org.eclipse.core.runtime");
    assertEquals("org.eclipse.core.runtime", runtime.getSymbolicName());
    assertEquals(runtime, EclipsePlatformUtils.getBundle(Platform.class));
    assertEquals(runtime, EclipsePlatformUtils.getBundle(EclipsePlatformUtils.getBundleDescription(runtime)));
    assertTrue(EclipsePlatformUtils.getBundleLocation(runtime).getName().endsWith(".jar"));
    assertTrue(EclipsePlatformUtils.getBundleLocation(runtime).isFile());
    // An unknown symbolic name is expected to give null.
    assertNull(EclipsePlatformUtils.getBundle("no.such.bundle"));
    // String is not loaded by any bundle, so no bundle is expected for it.
    assertNull(EclipsePlatformUtils.getBundle(String.class));
  }

  @Test
  public void classPathOfBundleAndRequiredBundles() throws Exception
  {
    Bundle resources = EclipsePlatformUtils.getBundle("org.eclipse.core.resources");
    File resourcesJar = EclipsePlatformUtils.getBundleLocation(resources).getCanonicalFile();
    File runtimeJar = EclipsePlatformUtils.getBundleLocation(EclipsePlatformUtils.getBundle("org.eclipse.core.runtime")).getCanonicalFile();
    // Without required bundles only the bundle's own jar is listed. With them, that jar comes
    // first, the runtime jar is included and no file appears twice.
    assertEquals(List.of(resourcesJar), files(EclipsePlatformUtils.getClasspathWithoutDependent(resources)));
    List<File> all = files(EclipsePlatformUtils.getClassPath(resources));
    assertEquals(resourcesJar, all.get(0));
    assertTrue(all.contains(runtimeJar), all::toString);
    assertEquals(all.size(), all.stream().distinct().count());
    String classPath = EclipsePlatformUtils.getAbsoluteClassPathFromBundle(resources);
    // The joined class path must start with the bundle's own jar followed by the path separator.
    assertTrue(classPath.startsWith(resourcesJar.getPath() + File.pathSeparator), classPath);
    assertTrue(classPath.contains(runtimeJar.getPath()), classPath);
  }

  @Test
  public void missingClassPathFileLeavesNoEmptyElement() throws Exception
  {
    // The entries are expected exactly as the manifest lists them, including '.'.
    assertEquals(List.of("lib/a.jar", ".", "lib/b.jar"), EclipsePlatformUtils.getClassPathEntries(library));
    String classPath = EclipsePlatformUtils.getAbsoluteClassPathFromBundle(library);
    // The limit -1 keeps trailing empty strings, so an empty element, for example from a trailing
    // separator, would raise the count above two.
    String[] elements = classPath.split(File.pathSeparator, -1);
    // The '.' entry is expected to add nothing here; the two remaining elements are extracted
    // copies of a.jar and b.jar, in manifest order.
    assertEquals(2, elements.length, classPath);
    assertArrayEquals("lib/a.jar".getBytes(), Files.readAllBytes(new File(elements[0]).toPath()));
    assertArrayEquals("lib/b.jar".getBytes(), Files.readAllBytes(new File(elements[1]).toPath()));
  }

  @Test
  public void extractBundleEntry() throws Exception
  {
    assertArrayEquals("lib/a.jar".getBytes(), Files.readAllBytes(EclipsePlatformUtils.extractBundleEntry(library, "lib/a.jar")));
    // The pattern lib/b* matches exactly one entry, so its extracted copy is returned as a local
    // URL.
    URL pattern = EclipsePlatformUtils.extractBundleEntryToLocalUrl(library, "lib/b*");
    assertArrayEquals("lib/b.jar".getBytes(), Files.readAllBytes(new File(pattern.getFile()).toPath()));
    assertTrue(assertThrows(IOException.class, () -> EclipsePlatformUtils.extractBundleEntryToLocalUrl(library, "lib/*.jar"))
            .getMessage().contains("multiple"));
    // The pattern lib/c* matches nothing and is expected to fail with a message containing "not
    // found".
    assertTrue(assertThrows(IOException.class, () -> EclipsePlatformUtils.extractBundleEntryToLocalUrl(library, "lib/c*"))
            .getMessage().contains("not found"));
  }

  @Test
  public void platformState()
  {
    // Both are expected to hold while the tests run inside the platform as a plug-in test.
    assertTrue(EclipsePlatformUtils.isEclipseRunning());
    assertTrue(EclipsePlatformUtils.isPluginTestRunning());
  }
}
