package ch.veltavan.eclipse.util;

import ch.veltavan.util.file.IEncoding;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a BufferedWriter for a file.
 */
public class EncodedFileWriter extends BufferedWriter implements IEncoding
{

  /**
   * Creates a writer for a file.
   * 
   * @param file the file
   * @param encoding the encoding
   * @param force see {@link IFile#setContents(java.io.InputStream, boolean, boolean, IProgressMonitor)}
   * @param keepHistory see {@link IFile#setContents(java.io.InputStream, boolean, boolean, IProgressMonitor)}
   * @param monitor see {@link IFile#setContents(java.io.InputStream, boolean, boolean, IProgressMonitor)}
   * @throws IOException if the encoding is not supported or the file cannot be written.
   * @see IEncoding
   */
  public EncodedFileWriter(IFile file, String encoding, boolean force, boolean keepHistory, IProgressMonitor monitor)
          throws IOException
  {
    // BufferedWriter holds text until it is flushed or closed, so callers must close this writer
    // for the content to reach the output stream.
    super(new OutputStreamWriter(new IFileOutputStream(file, force, keepHistory, 
            EclipseUtil.ensureProgressMonitor(monitor)), encoding));
  }
}
