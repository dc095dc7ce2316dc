/*
 * Media player listener that, when built, registers an EPUB container with the content provider
 * under a new token and keeps that token. onPrepared does nothing.
 */
package app.reader.page;

import android.content.Context;
import android.media.MediaPlayer;

import com.talbeza.bookreader.OcfContentProvider;
import com.talbeza.bookreader.ProviderToken;

import epub.EpubContainer;

import java.util.WeakHashMap;

@SuppressWarnings("CharsetObjectCanBeUsed")
public final class MediaPlaybackListener implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener {
  public final Context context;
  public final ProviderToken token;

  public MediaPlaybackListener(Context context, EpubContainer container) {
    this.context = context;
    String pkg = context.getPackageName();
    WeakHashMap map
        = OcfContentProvider.containers;
    ProviderToken newToken;
    // Registers the container with the content provider under a fresh token.
    synchronized (map) {
      int idx = OcfContentProvider.nextId++;
      newToken = new ProviderToken(pkg, idx);
      map.put(newToken.key, container);
    }
    token = newToken;
  }

  @Override
  public void onCompletion(MediaPlayer player) {
      throw null;
  }

  @Override
  public void onPrepared(MediaPlayer player) {
  }
}
