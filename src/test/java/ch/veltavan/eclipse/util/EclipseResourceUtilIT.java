/*
 * Integration tests of EclipseResourceUtil on the live workspace: creating projects and folders,
 * writing and reading content in a file's charset, and removing preferences and resources.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

public class EclipseResourceUtilIT
{
  @Test
  public void containersAreCreatedTopDown() throws Exception
  {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("containers");
    IFolder folder = project.getFolder("a/b");
    // The project is not created beforehand; the call is expected to create and open it as well as
    // a and a/b.
    EclipseResourceUtil.createContainers(folder, true, true);
    assertTrue(project.isOpen());
    assertTrue(folder.exists());
    EclipseResourceUtil.createParents(folder.getFile("c/d.txt"), true, true);
    assertTrue(folder.getFolder("c").exists());
    // An existing folder gives false and a new folder gives true.
    assertFalse(EclipseResourceUtil.createFolder(folder));
    assertTrue(EclipseResourceUtil.createFolder(folder.getFolder("e")));
    // This directory is made directly on disk, so the workspace does not know it; createFolder is
    // still expected to return false for it.
    Files.createDirectories(folder.getFolder("outside").getLocation().toFile().toPath());
    assertFalse(EclipseResourceUtil.createFolder(folder.getFolder("outside")));
    EclipseResourceUtil.ensureFolderExistence(project.getFolder("x/y"));
    assertTrue(project.getFolder("x/y").exists());
    assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath(),
            EclipseResourceUtil.getWorkspaceRootFile());
    // A null folder is expected to raise NullPointerException.
    assertThrows(NullPointerException.class, () -> EclipseResourceUtil.createFolder(null));
  }

  @Test
  public void contentRoundTripsInTheFilesCharset() throws Exception
  {
    IProject project = WorkspaceFixture.project("content");
    // In ISO-8859-1 the ü is one byte, while UTF-8 would need two.
    project.setDefaultCharset("ISO-8859-1", null);
    IFile file = project.getFile("new/folder/text.txt");
    EclipseResourceUtil.setContent(file, "Grüezi");
    // Comparing the raw bytes on disk shows the text was encoded in the project's charset, and
    // that the missing parent folders new/folder were created.
    assertArrayEquals("Grüezi".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(file.getLocation().toFile().toPath()));
    assertEquals("Grüezi", EclipseResourceUtil.getContentAsString(file));
    EclipseResourceUtil.setContent(file, new ByteArrayInputStream("Salü".getBytes(StandardCharsets.ISO_8859_1)));
    assertEquals("Salü", EclipseResourceUtil.getContentAsString(file));
  }

  @Test
  public void cleanUpRemovesPreferencesAndResources() throws Exception
  {
    IProject project = WorkspaceFixture.project("cleanup");
    Preferences node = new ProjectScope(project).getNode("test.qualifier");
    node.put("key", "value");
    // Flushing stores the preference, so the removal is checked against stored values rather than
    // against the node in memory.
    node.flush();
    EclipseResourceUtil.removeProjectPreferenceToPreventError(project);
    assertNull(new ProjectScope(project).getNode("test.qualifier").get("key", null));
    IFile file = WorkspaceFixture.file(project, "gone.txt", "x");
    EclipseResourceUtil.forceDeleteQuietly(file);
    assertFalse(file.exists());
    // Deleting the project itself is expected to work the same way as deleting a file.
    EclipseResourceUtil.forceDeleteQuietly(project);
    assertFalse(project.exists());
  }
}
