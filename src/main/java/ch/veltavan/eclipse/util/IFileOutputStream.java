package ch.veltavan.eclipse.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An output stream that writes to a {@link IFile}. IFile is written at method close() with the current content of this
 * stream.
 */
public class IFileOutputStream extends ByteArrayOutputStream
{
  private final IFile file;
  private final boolean force;
  private final boolean keepHistory;
  private final IProgressMonitor monitor;
  private boolean closed = false;

  public IFileOutputStream(IFile file, boolean keepHistory)
  {
    this(file, true, keepHistory, null);
  }

  /**
   * The file is written with these flags at {@link #close()}, see
   * {@link IFile#setContents(java.io.InputStream, boolean, boolean, IProgressMonitor)}.
   */
  public IFileOutputStream(IFile file, boolean force, boolean keepHistory, IProgressMonitor monitor)
  {
    this.file = file;
    this.force = force;
    this.keepHistory = keepHistory;
    this.monitor = monitor;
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
        // When forced, the file is overwritten even when it is out of sync with the disk.
        file.setContents(new ByteArrayInputStream(toByteArray()), force, keepHistory, monitor);
      }
      else
      {
        EclipseResourceUtil.createParents(file, true, true);
        file.create(new ByteArrayInputStream(toByteArray()), force, monitor);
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
