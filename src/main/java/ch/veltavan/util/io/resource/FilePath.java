package ch.veltavan.util.io.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A path of a resource relative to the root of its file system, such as <code>a/b/c.txt</code>.
 * The empty path is the root itself.
 */
public final class FilePath
{
  private final List<String> segments;

  private FilePath(List<String> segments)
  {
    this.segments = segments;
  }

  /**
   * @param path segments separated by <code>/</code>; empty segments are left out
   * @return the path
   */
  public static FilePath of(String path)
  {
    List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
    segments.removeIf(String::isEmpty);
    return new FilePath(segments);
  }

  /**
   * @param path the path to append
   * @return this path followed by the given one
   */
  public FilePath append(FilePath path)
  {
    List<String> appended = new ArrayList<>(segments);
    appended.addAll(path.segments);
    return new FilePath(appended);
  }

  /**
   * @param path the path to append, see {@link #of(String)}
   * @return this path followed by the given one
   */
  public FilePath append(String path)
  {
    return append(of(path));
  }

  /**
   * @return this path without its last segment; the empty path for a path of one segment
   */
  public FilePath parent()
  {
    return new FilePath(segments.subList(0, Math.max(0, segments.size() - 1)));
  }

  /**
   * @return <code>true</code> for the root path
   */
  public boolean isEmpty()
  {
    return segments.isEmpty();
  }

  @Override
  public String toString()
  {
    return String.join("/", segments);
  }
}
