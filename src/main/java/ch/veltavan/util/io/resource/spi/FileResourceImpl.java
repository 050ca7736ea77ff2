package ch.veltavan.util.io.resource.spi;

import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;

import java.io.InputStream;
import java.net.URI;

/**
 * A file that delegates to its {@link BaseFileSystem}.
 */
public class FileResourceImpl extends ResourceImpl implements FileResource
{
  private FileResourceImpl(BaseFileSystem fs, FilePath path)
  {
    super(fs, path);
  }

  /**
   * @param fs the file system of the file
   * @param path the path of the file
   * @return the file; it need not exist
   */
  public static FileResource create(BaseFileSystem fs, FilePath path)
  {
    return new FileResourceImpl(fs, path);
  }

  @Override
  public boolean exists()
  {
    return fs.fileExists(path());
  }

  @Override
  public URI uri()
  {
    return fs.fileUri(path());
  }

  @Override
  public Writer write()
  {
    return bytes -> fs.write(this, bytes, false);
  }

  @Override
  public Writer append()
  {
    return bytes -> fs.write(this, bytes, true);
  }

  @Override
  public byte[] read()
  {
    return fs.read(this);
  }

  @Override
  public InputStream inputStream()
  {
    return fs.inputStream(this);
  }
}
