package ch.veltavan.util.io.resource;

import java.io.InputStream;

/**
 * A file of a {@link FileSystem}.
 */
public interface FileResource extends Resource
{
  /**
   * @return writes the content of this file, replacing what it held; the file and its folders are
   *         created if missing
   */
  Writer write();

  /**
   * @return adds to the content of this file; the file and its folders are created if missing
   */
  Writer append();

  /**
   * @return the content; empty if the file is missing
   */
  byte[] read();

  /**
   * @return a stream of the content, which the caller closes; empty if the file is missing
   */
  InputStream inputStream();

  /**
   * Writes content to a file.
   */
  interface Writer
  {
    /**
     * @param bytes the content to write
     */
    void bytes(byte[] bytes);
  }
}
