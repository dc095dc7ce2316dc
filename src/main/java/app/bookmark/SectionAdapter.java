/*
 * Builds the outer list of the bookmark screen, one entry per ListType value, each holding an
 * inner RecyclerView for that list. Binding a position detaches and drops the previous inner view,
 * inflates a new one and attaches the host fragment's shared bookmark or marker adapter to it.
 * When the host has an open book, it also reloads that list from storage for the book's content
 * key. The reload is submitted with an UpdateTask that refreshes the matching list.
 */
package app.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.bookmarks.AnnotationStoreByType;
import app.bookmarks.NoteEntry;
import app.bridge.PluginHandler;
import app.gallery.AsyncListAdapter;
import app.reader2.ContentSettings;

import app.model.BookmarkData;
import app.model.MarkerData;

public final class SectionAdapter extends AsyncListAdapter {
    public final BookmarkFragment host;

    public SectionAdapter(BookmarkFragment host) {
        // Kind 2 compares the ListType items by identity.
        super(new ItemDiffCallback(2));
        this.host = host;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SectionHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.section_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionHolder sectionHolder = (SectionHolder) holder;
        ViewGroup group = sectionHolder.container;
        // Each inner RecyclerView gets a null adapter before the views are removed. The bookmark
        // and marker adapters belong to the host and are attached again to the new view below, so
        // this releases the old view's hold on them.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) group.getChildAt(i)).setAdapter(null);
            }
        }
        group.removeAllViews();

        BookmarkFragment host = this.host;
        Context context = sectionHolder.itemView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ListType type = (ListType) this.getItem(position);
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.section_list, group, false);
        view.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        group.addView(view);
        switch (type) {
            case BOOKMARK: {
                view.setAdapter(host.bookmarkAdapter);
                ContentSettings settings = host.book;
                // With no open book, the adapter is attached but its list is left as it was.
                if (settings != null) {
                    PluginHandler repository = host.bookmarkRepository;
                    String[] args = {settings.contentKey};
                    List<BookmarkData> bookmarkList = new ArrayList<>();
                    // Entries stored for the book's content key are read and turned first into
                    // BookmarkData and then into BookmarkItem rows, keeping the order the query
                    // returns.
                    List<NoteEntry> entries = ((AnnotationStoreByType) repository.secondary).queryList(args, "creation_date");
                    for (NoteEntry entry : entries) {
                        bookmarkList.add(new BookmarkData(entry.contentKey, entry.id, entry.uri, entry.memo, entry.creationDate));
                    }

                    List<BookmarkItem> list = new ArrayList<>(bookmarkList.size());
                    for (BookmarkData data : bookmarkList) {
                        list.add(new BookmarkItem(data));
                    }

                    // UpdateTask step 3 refreshes the bookmark items when it runs.
                    host.bookmarkAdapter.submitList(list, new UpdateTask(host, 3));
                }
                break;
            }
            case MARKER: {
                view.setAdapter(host.markerAdapter);
                ContentSettings settings = host.book;
                if (settings != null) {
                    // Markers for the same content key come from the marker repository already as
                    // MarkerData.
                    List<MarkerData> markerList = host.markerRepository.listMarkers(settings.contentKey);

                    List<MarkerItem> list = new ArrayList<>(markerList.size());
                    for (MarkerData data : markerList) {
                        list.add(new MarkerItem(data));
                    }

                    // UpdateTask step 2 refreshes the marker items when it runs.
                    host.markerAdapter.submitList(list, new UpdateTask(host, 2));
                }
                break;
            }
            // Both ListType values have a branch, so no value of the type reaches this throw.
            default:
                throw new IllegalStateException();
        }
    }
}
