/*
 * Page-turn styles; SCROLL changes how PageChangeTracker suppresses duplicates.
 */
package app.reader.page;

public enum PageTurnMode {
	CURL, FADE, SLIDE, SCROLL;
}
