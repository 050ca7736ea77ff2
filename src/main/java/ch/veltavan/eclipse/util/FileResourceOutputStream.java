package ch.veltavan.eclipse.util;

import ch.veltavan.util.io.resource.FileResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An output stream that writes to a {@link FileResource}. File-resource is written at method close() with the current
 * content of this stream.
 */
public class FileResourceOutputStream extends ByteArrayOutputStream
{
  private final FileResource file;

  public FileResourceOutputStream(FileResource file)
  {
    this.file = file;
  }

  @Override
  public void close() throws IOException
  {
    // There is no closed guard here, so every call to close writes the whole buffer to the file
    // again.
    file.write().bytes(toByteArray());
  }
}
