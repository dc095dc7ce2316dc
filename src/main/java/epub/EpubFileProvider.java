package epub;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;

import jp.welvimex.android.mars.core.FileProvider;

/** A generic content provider. */
public final class EpubFileProvider implements FileProvider {
  /**
   * Holds an EpubContainer for file access, or a list of NCX entries. Any other type fails with
   * ClassCastException.
   */
  public final Object source;
  /** Orders NCX entries by their play order. */
  public static final Comparator bufferPool = new Comparator() {
    @Override
    public int compare(Object a, Object b) {
      return Integer.compare(((ResourceItem) a).index, ((ResourceItem) b).index);
    }
  };

  public EpubFileProvider(Object source) {
    this.source = source;
  }

  public EpubFileProvider() {
    this.source = new StringBuilder();
  }

  @Override
  public long getContentSize(String path) {
    EpubContainer container = (EpubContainer) source;
    return container.getEntrySize(path);
  }

  @Override
  public InputStream getInputStream(String path) throws IOException {
    EpubContainer container = (EpubContainer) source;
    BufferedReader reader;
    StringBuilder sb;
    try {
      InputStream inputStream = container.reader.openResource(path);
      // Only xhtml entries of a loaded container are rewritten. Everything else streams through
      // unchanged.
      if (!container.loaded || !path.endsWith("xhtml")) {
        return inputStream;
      }

      // Input is decoded as UTF-8 and re-encoded as UTF-8 below. Every
      // line ends with "\n" afterwards.
      reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
      sb = new StringBuilder();

      String line;
      try {
        while ((line = reader.readLine()) != null) {
          sb.append(line);
          sb.append("\n");
        }
      } catch (IOException e) {
        try {
          reader.close();
        } catch (IOException ignored) {
          // Closing failures are ignored.
        }
        throw e;
      }
    } catch (FileNotFoundException e) {
      // A missing entry yields null instead of an exception.
      return null;
    }
    try {
      reader.close();
    } catch (IOException e) {
      // Closing failures are ignored.
    }

    String data = sb.toString();

    // Matches rel="alternate stylesheet" with any spacing. replaceFirst changes only the first
    // such link.
    String rtl2 = "<link\\s+rel\\s*=\\s*\\\"\\s*(alternate)\\s+stylesheet\\s*\\\"";

    boolean hasStandard = EpubContainer.styleSheetPattern.matcher(data).find();
    boolean hasAlternate = EpubContainer.alternateStyleSheetPattern.matcher(data).find();

    // Without a standard stylesheet, the first alternate one is made the standard one.
    if (!hasStandard && hasAlternate) {
      data = data.replaceFirst(rtl2, "<link rel=\"stylesheet\"");
    }

    return new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public boolean isScrambled(String path) {
    String value = path.toLowerCase();
    // The match ignores case, so "a.JPEG" and "b.jpg" count and "c.png" does not.
    return value.matches("^.*\\.jpe?g$");
  }
}
