package ch.veltavan.eclipse.util;

import ch.veltavan.util.file.IEncoding;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates a BufferedReader for a file with encoding.
 */
public class EncodedFileReader extends BufferedReader implements IEncoding
{
  /**
   * Creates a reader for a file in the specified encoding.
   * 
   * @param file the file
   * @param encoding the encoding
   * @throws UnsupportedEncodingException if the encoding is not supported.
   * @throws CoreException if the file contents cannot be read.
   * @see IEncoding
   */
  public EncodedFileReader(IFile file, String encoding)
          throws UnsupportedEncodingException, CoreException
  {
    // InputStreamReader rejects an unknown encoding name here with UnsupportedEncodingException.
    // Closing this reader closes the contents stream.
    super(new InputStreamReader(file.getContents(), encoding));
  }
}
