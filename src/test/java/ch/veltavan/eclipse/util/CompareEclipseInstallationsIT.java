/*
 * Builds two installation trees, each with a features and a plugins folder, runs
 * CompareEclipseInstallations.main on them and checks the difference lines it prints. In install,
 * names ending in .jar become empty files under plugins and all other names become folders under
 * features.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CompareEclipseInstallationsIT
{
  private static void install(Path root, String... entries) throws Exception
  {
    Files.createDirectories(root.resolve("features"));
    Files.createDirectories(root.resolve("plugins"));
    for (String entry : entries)
    {
      if (entry.endsWith(".jar"))
      {
        Files.createFile(root.resolve("plugins").resolve(entry));
      }
      else
      {
        Files.createDirectory(root.resolve("features").resolve(entry));
      }
    }
  }

  @Test
  public void differencesOnBothSides(@TempDir Path dir) throws Exception
  {
    // a.b differs only in qualifier, v1 against v2, and c in version, 2.0.0 against 2.1.0. The
    // entries f and same are equal on both sides and are expected to produce no line.
    install(dir.resolve("left"), "f_1.0.0.v1", "same_1.0.0.jar", "a.b_1.0.0.v1.jar", "c_2.0.0.v1.jar", "l_1.jar");
    install(dir.resolve("right"), "f_1.0.0.v1", "same_1.0.0.jar", "a.b_1.0.0.v2.jar", "c_2.1.0.v2.jar", "r_1.jar",
            "g_1.0.0");
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Captures standard output in memory; the original stream is restored in finally even if main
    // fails.
    System.setOut(new PrintStream(printed, true));
    try
    {
      CompareEclipseInstallations.main(new String[] { dir.resolve("left").toString(), dir.resolve("right").toString() });
    }
    finally
    {
      System.setOut(out);
    }
    // Only lines that start with Missing, Version or Qualifier are kept, and they are sorted so
    // the order in which main prints them does not matter.
    List<String> lines = Arrays.stream(printed.toString().split("\n"))
            .filter(line -> line.matches("(Missing|Version|Qualifier): .*")).sorted().collect(Collectors.toList());
    assertEquals(List.of("Missing: Feature g is missing on the left side.",
            "Missing: Plugin l is missing on the right side.",
            "Missing: Plugin r is missing on the left side.",
            "Qualifier: Plugin a.b has qualifier v1 on the left and v2 on the right side.",
            "Version: Plugin c has version 2.0.0 on the left and 2.1.0 on the right side."), lines);
  }
}
