/*
 * Grid shape for a slot source; the short constructor defaults span and frames to 1.
 */
package app.pager;

public class SizeSpec {

  public final int rows;
  public final int frames;
  public final int span;
  public final int columns;
  public final SlotSource source;

  public SizeSpec(SlotSource host, int columns, int rows) {
    this(host, columns, rows, 1, 1);
  }

  public SizeSpec(SlotSource host, int columns, int rows, int span, int frames) {
    // span keeps its value only for single-column specs: columns 3 with span 2 gives span 1.
    this.span = (columns == 1 || span == 1) ? span : 1;
    this.source = host;
    this.columns = columns;
    this.rows = rows;
    this.frames = frames;
  }
}
