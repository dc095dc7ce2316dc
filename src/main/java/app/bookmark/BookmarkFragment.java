/*
 * Shows the bookmark and marker lists in a ViewPager2, one page per ListType constant, each with
 * its own ItemAdapter. Adapters and repositories are built in onCreate, but the pager exists only
 * after onCreateView, so code that reads the current page checks pager for null first. Each page
 * change reposts refreshView so the host rebuilds the menu. onCreateMenu then sets delete and add
 * from the page shown. refreshItems starts one PendingAction per row, which stores the viewer's
 * page number in the row's count and passes the row to its adapter's removeItem.
 */
package app.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.R;
import app.actions.PendingAction;
import app.bookmarks.MarkerRepository;
import app.bridge.PluginHandler;
import app.dialog.MessagingUtils;
import app.gallery.AsyncListAdapter;
import app.reader2.LabelProvider;
import app.reader2.MenuHost;
import app.reader2.ViewerFragment;

/**
 * The bookmarks and markers of the open book, one page each: tap a row to jump to it, edit its
 * memo, select rows to delete them, add a bookmark at the current page.
 */
public final class BookmarkFragment extends ViewerFragment implements MenuHost, LabelProvider {
    public View progressView;
    public ViewPager2 pager;
    public SectionAdapter sectionAdapter;
    public ItemAdapter bookmarkAdapter;
    public ItemAdapter markerAdapter;
    public PluginHandler bookmarkRepository;
    public MarkerRepository markerRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext();
        bookmarkRepository = new PluginHandler(context, 1);
        markerRepository = new MarkerRepository(context);
        // The marker adapter uses the constructor with an extra byte argument. Both adapters get a
        // kind-0 handler second, the same kind that receives MEMO_EDIT results below.
        bookmarkAdapter = new ItemAdapter(new ActionHandler(this, 3), new ActionHandler(this, 0));
        markerAdapter = new ItemAdapter(new ActionHandler(this, 2), new ActionHandler(this, 0), (byte) 0);
        bookmarkAdapter.listener = new ActionHandler(this, 1);
        markerAdapter.listener = new ActionHandler(this, 1);
        MessagingUtils.setFragmentResultListener("MEMO_EDIT", getParentFragmentManager(), this, new ActionHandler(this, 0));
        MessagingUtils.setFragmentResultListener("DELETE_CONFIRM", getParentFragmentManager(), this, new ActionHandler(this, 5));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        progressView = view.findViewById(R.id.bookmark_progress);
        pager = view.findViewById(R.id.bookmark_pager);
        sectionAdapter = new SectionAdapter(this);
        pager.setAdapter(sectionAdapter);
        new TabLayoutMediator((TabLayout) view.findViewById(R.id.bookmark_tabs), pager,
                (tab, position) -> tab.setText(position == 0 ? R.string.bookmark_tab : R.string.marker_tab)).attach();
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Called during the pager's layout: the toolbar is refilled after it.
                pager.post(BookmarkFragment.this::refreshView);
            }
        });
        // The section list is a fresh ArrayList of every ListType in declaration order, so a pager
        // position equals a ListType ordinal, which getCurrentType relies on.
        sectionAdapter.submitList(new ArrayList<>(Arrays.asList(ListType.values())), new UpdateTask(this, 1));
        return view;
    }

    /**
     * Before onCreateView, pager is null and index 0 is used, so the first ListType constant is
     * returned.
     */
    public final ListType getCurrentType() {
        return ListType.values()[pager != null ? pager.getCurrentItem() : 0];
    }

    /**
     * A linear scan in list order returns the first row whose getTitle equals id, or null when
     * none does. For marker rows the title is the annotation id.
     */
    public static ListItem findItem(AsyncListAdapter adapter, String id) {
        for (Object item : adapter.getCurrentList()) {
            if (((ListItem) item).getTitle().equals(id)) {
                return (ListItem) item;
            }
        }
        return null;
    }

    /** Asks the viewer for the page number of each row and shows it. */
    public final void refreshItems(AsyncListAdapter adapter) {
        if (viewer == null) {
            return;
        }
        // PendingAction picks bookmarkAdapter only for kind 2. Any other adapter gets kind 3, so
        // its rows go back to markerAdapter.
        int kind = adapter == bookmarkAdapter ? 2 : 3;
        for (Object item : adapter.getCurrentList()) {
            // Each action runs at once on this thread. If the viewer's pageView is null, run does
            // nothing and that row keeps its old count.
            new PendingAction(this, kind, (ListItem) item).run();
        }
    }

    /** The menu follows the selection of the list shown. */
    public final void refreshView() {
        if (viewer != null) {
            viewer.updateMenuItems();
        }
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.bookmark, menu);
        boolean selected = false;
        ItemAdapter adapter = getCurrentType() == ListType.BOOKMARK ? bookmarkAdapter : markerAdapter;
        // The host may build its menu before this fragment is created.
        List<Object> items = adapter != null ? adapter.getCurrentList() : new ArrayList<>();
        for (Object item : items) {
            // The flags are ORed over every row, so one selected row enables delete. An empty list
            // leaves selected false and delete disabled.
            selected |= ((ListItem) item).selected;
        }
        menu.findItem(R.id.menu_delete).setEnabled(selected);
        menu.findItem(R.id.menu_add).setVisible(getCurrentType() == ListType.BOOKMARK);
    }

    @Override
    public Toolbar.OnMenuItemClickListener getMenuProvider() {
        return new ActionHandler(this, 4);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.bookmark_title);
    }
}
