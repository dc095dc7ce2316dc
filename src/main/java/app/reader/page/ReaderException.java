/*
 * Checked exception carrying a numeric error type from 1 to 16. typeOf maps viewer error codes
 * onto these types, and the message names the type.
 */
package app.reader.page;

@SuppressWarnings({"ClassNamingConvention", "AlibabaUndefineMagicConstant"})
public final class ReaderException extends Exception {
  public final int errorType;

  // Covers types 1 through 16: the values typeOf produces plus the internal, open, frame, EPUB
  // structure, JNI and CFI errors.
  private static String describe(int errorType) {
    switch (errorType) {
      case 1:
        return "OUT_OF_MEMORY";
      case 2:
        return "INTERNAL_ERROR";
      case 3:
        return "OPEN_FAILED";
      case 4:
        return "FRAME_TERMINATED";
      case 5:
        return "EPUB_BROKEN_FILE";
      case 6:
        return "EPUB_BROKEN_CONTAINER";
      case 7:
        return "EPUB_BROKEN_OPF";
      case 8:
        return "EPUB_BROKEN_NAVIGATION_DOCUMENT";
      case 9:
        return "JNI_IO_EXCEPTION";
      case 10:
        return "INVALID_CFI";
      case 11:
        return "NO_PAGE_EXISTS";
      case 12:
        return "UNKNOWN_FILE_FORMAT";
      case 13:
        return "FILE_NOT_FOUND";
      case 14:
        return "IMAGE_DECODING_FAILED";
      case 15:
        return "IO_ERROR_WHILE_LOADING_IMAGE";
      case 16:
        return "OTHER_ERROR";
      default:
        throw null;
    }
  }

  /** The error type for a viewer error code: 1 out of memory, 1001 file not found, 1007 no page,
   *  1500 image decoding, 1501 image I/O, 3000 unknown format, anything else OTHER_ERROR. */
  public static int typeOf(app.error.ViewerException error) {
    switch (error.code) {
      case 1:
        return 1;
      case 1001:
        return 13;
      case 1007:
        return 11;
      case 1500:
        return 14;
      case 1501:
        return 15;
      case 3000:
        return 12;
      default:
        return 16;
    }
  }

  public ReaderException(int errorType, Exception cause) {
    // Example: type 3 gives the message ErrorType = OPEN_FAILED, and the cause is kept for the
    // stack trace.
    super("ErrorType = " + describe(errorType), cause);
    this.errorType = errorType;
  }
}
