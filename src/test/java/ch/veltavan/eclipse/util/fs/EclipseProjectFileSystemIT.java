/*
 * Checks the file-system view of a workspace project: folder and file handles built from FilePath,
 * writing, appending, reading and streaming content, listing and finding children, and deleting.
 * It also covers missing files and the cases where a file or folder stands in the way. Results are
 * compared with the project's own files and folders, so the view and the workspace must agree.
 */
package ch.veltavan.eclipse.util.fs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.FileResourceOutputStream;
import ch.veltavan.eclipse.util.WorkspaceFixture;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

public class EclipseProjectFileSystemIT
{
  private static List<String> paths(Stream<? extends Resource> resources)
  {
    // Relative path strings are sorted so the comparisons do not depend on listing order.
    return resources.map(resource -> resource.path().toString()).sorted().collect(Collectors.toList());
  }

  @Test
  public void filesAndFoldersOfAProject() throws Exception
  {
    IProject project = WorkspaceFixture.project("filesystem");
    FileSystem fs = EclipseProjectFileSystemProvider.create(project);
    FolderResource a = fs.root().folder(FilePath.of("a"));
    FolderResource folder = a.folder(FilePath.of("b"));
    // create returns true when it made the folder, and it also made the parent a, which was only a
    // handle until now; called again, it returns false.
    assertTrue(folder.create());
    assertTrue(project.getFolder("a/b").exists());
    assertFalse(folder.create());
    FileResource file = a.file(FilePath.of("c.txt"));
    file.write().bytes("Hello".getBytes());
    file.append().bytes(" World".getBytes());
    assertEquals("Hello World", EclipseResourceUtil.getContentAsString(project.getFile("a/c.txt")));
    assertArrayEquals("Hello World".getBytes(), file.read());
    try (InputStream in = file.inputStream())
    {
      assertArrayEquals("Hello World".getBytes(), in.readAllBytes());
    }
    // write replaced the content with 5 bytes and append added 6 more: 5 + 6 = 11.
    assertEquals(11, file.size());
    try (FileResourceOutputStream out = new FileResourceOutputStream(a.file(FilePath.of("new/d.txt"))))
    {
      out.write("streamed".getBytes());
    }
    assertEquals("streamed", EclipseResourceUtil.getContentAsString(project.getFile("a/new/d.txt")));
    // resources lists the direct children of both kinds, while folders and files each list one
    // kind.
    assertEquals(List.of("a/b", "a/c.txt", "a/new"), paths(a.resources()));
    assertEquals(List.of("a/b", "a/new"), paths(a.folders()));
    assertEquals(List.of("a/c.txt"), paths(a.files()));
    assertTrue(fs.root().find(FilePath.of("a/c.txt")).get() instanceof FileResource);
    assertEquals("a/b", fs.root().findFolder(FilePath.of("a/b")).get().path().toString());
    // A find restricted to one kind comes back empty when the path exists as the other kind.
    assertTrue(fs.root().findFolder(FilePath.of("a/c.txt")).isEmpty());
    assertTrue(fs.root().findFile(FilePath.of("a")).isEmpty());
    assertTrue(file.exists());
    assertTrue(file.delete());
    assertFalse(file.exists());
    // delete returns true when it removed the file and false when the file was already gone.
    assertFalse(file.delete());
  }

  @Test
  public void missingFileAndResourceInTheWay() throws Exception
  {
    FileSystem fs = EclipseProjectFileSystemProvider.create(WorkspaceFixture.project("inTheWay"));
    FileResource missing = fs.root().file(FilePath.of("missing.txt"));
    // A missing file reads as an empty array, with size 0 and a null lastModified, rather than
    // failing.
    assertArrayEquals(new byte[0], missing.read());
    assertEquals(0, missing.size());
    assertNull(missing.lastModified());
    fs.root().file(FilePath.of("file")).write().bytes(new byte[] { 1 });
    // A folder below an existing file, and a file where a folder already exists, both fail with
    // UncheckedIOException.
    assertThrows(UncheckedIOException.class, () -> fs.root().folder(FilePath.of("file/sub")).create());
    fs.root().folder(FilePath.of("folder")).create();
    assertThrows(UncheckedIOException.class, () -> fs.root().file(FilePath.of("folder")).write().bytes(new byte[0]));
  }
}
