/*
 * Exercises writing and reading workspace files in a named character encoding, an output stream
 * that can be closed without writing anything, and SilentModifiableChecker on a file before and
 * after it is made read-only. Each test gets its project from WorkspaceFixture, which deletes and
 * recreates it, so leftovers from an earlier run do not affect the results.
 */
package ch.veltavan.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.junit.jupiter.api.Test;

public class EncodedFileIT
{
  @Test
  public void writtenTextReadsBack() throws Exception
  {
    IProject project = WorkspaceFixture.project("encoded");
    IFile file = project.getFile("dir/utf16.txt");
    try (EncodedFileWriter writer = new EncodedFileWriter(file, "UTF-16", true, false, null))
    {
      writer.write("Grüezi\nmitenand");
    }
    // The size check comes after the try block so the writer is already closed. Java's UTF-16
    // encoder writes a 2-byte byte order mark, then 2 bytes for each of the 15 characters of
    // "Grüezi\nmitenand": 2 + 15 * 2 = 32.
    assertEquals(32, file.getLocation().toFile().length());
    try (EncodedFileReader reader = new EncodedFileReader(file, "UTF-16"))
    {
      assertEquals("Grüezi", reader.readLine());
      assertEquals("mitenand", reader.readLine());
    }
    // An unknown charset name is rejected when the reader is constructed, before anything is read.
    assertThrows(UnsupportedEncodingException.class, () -> new EncodedFileReader(file, "no-such-encoding"));

    IFileOutputStream stream = new IFileOutputStream(project.getFile("unwritten.txt"), false);
    stream.write(1);
    // closeWithoutWrite drops the byte written above, so the later close creates no file and the
    // exists check must be false.
    stream.closeWithoutWrite();
    stream.close();
    assertFalse(project.getFile("unwritten.txt").exists());
  }

  @Test
  public void readOnlyFileCannotBeModified() throws Exception
  {
    IFile file = WorkspaceFixture.file(WorkspaceFixture.project("modifiable"), "file.txt", "x");
    SilentModifiableChecker checker = new SilentModifiableChecker();
    // A freshly created, writable file passes the check; the second argument is given as null.
    assertTrue(checker.canModify(file, null));
    ResourceAttributes attributes = file.getResourceAttributes();
    attributes.setReadOnly(true);
    file.setResourceAttributes(attributes);
    // Without a team provider the workspace itself refuses to validate a read-only file.
    assertFalse(checker.canModify(file, null));
  }
}
