package ch.veltavan.eclipse.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * An output stream that writes to a {@link IFile}. IFile is written at method close() with the current content of this
 * stream.
 */
public class IFileOutputStream extends ByteArrayOutputStream
{
  private final IFile file;
  private final boolean keepHistory;
  private boolean closed = false;

  public IFileOutputStream(IFile file, boolean keepHistory)
  {
    this.file = file;
    this.keepHistory = keepHistory;
  }

  /**
   * Write the content of this stream to the file. If the file does not exist, it will be created with its containing folders.
   */
  @Override
  public void close() throws IOException
  {
    // A second close must not write again.
    if (closed)
    {
      return;
    }
    // Set before writing, so a failed write is not retried on a later close.
    closed = true;
    try
    {
      if (file.exists())
      {
        // Forced, so the file is overwritten even when it is out of sync with the disk.
        file.setContents(new ByteArrayInputStream(toByteArray()), true, keepHistory, null);
      }
      else
      {
        EclipseResourceUtil.createParents(file, true, true);
        file.create(new ByteArrayInputStream(toByteArray()), true, null);
      }
    }
    catch (CoreException ex)
    {
      throw new IOException(ex.getMessage(), ex);
    }
  }

  /**
   * Closes this stream, but does not write anything to the file.
   */
  public void closeWithoutWrite()
  {
    // The buffered bytes are discarded, and any later close does nothing.
    closed = true;
  }
}
