package ch.veltavan.util.file;

/**
 * Marks readers and writers that work in a given text encoding.
 */
public interface IEncoding
{
}
