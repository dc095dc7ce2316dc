/*
 * Immutable pair of long start and end values; their order is never checked.
 */
package ui.input;

final public class Span {

  public final long start;
  public final long end;

  public Span(long start, long end) {
    this.start = start;
    this.end = end;
  }
}
