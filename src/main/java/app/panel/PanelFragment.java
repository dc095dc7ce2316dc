/*
 * Shows the open book's spine resources as a list of thumbnails. onCreateView inflates the panel
 * layout and attaches the shared adapter to its RecyclerView. Later, onContentLoaded swaps in the
 * spine of the loaded content and makes the list redraw.
 */
package app.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.R;
import app.reader2.ContentSettings;
import app.reader2.ViewerFragment;
import app.thumbnail.ThumbnailAdapter;
import epub.ContentProvider;

/**
 * The panel listing the spine resources of the open book; a tap opens one in the viewer.
 */
public final class PanelFragment extends ViewerFragment {
    public View progressView;
    /**
     * Built with the fragment, so content that loads before or after the view exists lands in the
     * same adapter.
     */
    public final ThumbnailAdapter adapter = new ThumbnailAdapter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panel, container, false);
        progressView = view.findViewById(R.id.panel_progress);
        RecyclerView list = view.findViewById(R.id.panel_list);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onContentLoaded(ContentSettings bookInfo, ContentProvider contentProvider) {
        // Superclass bookkeeping runs before the panel reads the content.
        super.onContentLoaded(bookInfo, contentProvider);
        // Arrays.asList wraps the spine array in a fixed-size list, replacing any earlier items at
        // once.
        adapter.items = Arrays.asList(contentProvider.getContent().getSpine());
        // The whole list is replaced, so a full refresh is needed rather than per-item
        // notifications.
        adapter.notifyDataSetChanged();
    }
}
