package ch.veltavan.util.io.resource;

/**
 * Creates {@link FileSystem}s of one kind.
 */
public interface FileSystemProvider
{
}
