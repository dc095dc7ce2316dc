/*
 * Chooses whether playback pauses when the page changes or when the file changes.
 */
package app.reader.page;

public enum PauseMode {
  PAUSE_ON_PAGE_CHANGE,
  PAUSE_ON_FILE_CHANGE
}
