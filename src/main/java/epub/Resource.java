package epub;

import android.net.Uri;

/** A generic resource. */
public interface Resource {
  /** The URI of this resource. */
  Uri getUri();

  /** The text identifying this resource. */
  String getText();
}
