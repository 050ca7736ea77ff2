package ch.veltavan.util.io.resource;

/**
 * The root folder of a {@link FileSystem}; its path is empty.
 */
public interface RootFolder extends FolderResource
{
}
