package ch.veltavan.ivy.error.dumper;

/**
 * Writes one part of an error report.
 */
public interface Dumper
{
  /**
   * @return the name of the part this dumper writes
   */
  String name();

  /**
   * Writes this dumper's part.
   * @param ctx where to write to
   */
  void dump(DumperContext ctx);
}
