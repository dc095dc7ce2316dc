/*
 * Handles the reader's toolbar menu, connected-content URIs and dialog results, with action
 * choosing the dialog case. A menu click shows the search footer, collects the URIs of the pages
 * on screen, or saves a bookmark. Collected URIs come back through accept, which asks the page
 * view to show connected content for each one. onResult opens an external link, removes a
 * highlight or finishes the activity.
 */
package app.reader2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talbeza.bookreader.BookPageView;

import androidx.appcompat.widget.Toolbar;

import app.R;
import app.model.BookmarkData;
import app.pager.PagerView;
import app.pager.SheetLayout;
import app.pager.SizeSpec;
import app.platform2.PlatformHolder;
import app.reader.page.CallbackDispatcher;
import app.reader.page.ResultCallback;
import jp.welvimex.android.mars.core.PagedSurfaceView;
import jp.welvimex.android.mars.core.SelectionSet;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ReaderMenuHandler implements ResultCallback, Toolbar.OnMenuItemClickListener, app.dialog.ResultCallback {

    public final BaseViewerActivity reader;
    public final int action;

    public ReaderMenuHandler(BaseViewerActivity a, int action) {
        this.action = action;
        this.reader = a;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_search) {
            // The footer is shown only when it has at least one child view, but the menu is hidden
            // in every case.
            if (reader.footerContainer.getChildCount() >= 1) {
                reader.footerContainer.setVisibility(View.VISIBLE);
                View footer = reader.footerContainer.findViewById(R.id.search_text);
                if (footer != null) {
                    // The page view takes focus first, and the search field takes it after a 500
                    // ms delay on the main handler.
                    reader.pageView.setFocusableInTouchMode(true);
                    reader.pageView.requestFocus();
                    reader.mainHandler.postDelayed(() -> {
                        // The search field gets the focus and the keyboard.
                        footer.requestFocus();
                        InputMethodManager imm = (InputMethodManager) reader.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(footer, 0);
                        }
                    }, 500L);
                }
            }

            reader.hideMenu();
            return true;
        }

        if (id == R.id.menu_connected_content) {
            BookPageView pagev = reader.pageView;
            // This handler only receives URIs through accept, which never reads action.
            ReaderMenuHandler callback = new ReaderMenuHandler(reader, 0);
            PagedSurfaceView surface = pagev.pagedSurfaceView;
            if (surface != null) {
                CallbackDispatcher dispatcher = new CallbackDispatcher(callback, 0);
                SelectionSet pending = surface.gestureState;
                // When the positions are current, the dispatcher receives their labels right away.
                // Otherwise it waits for the next list of labels.
                if (pending.matchesPair()) {
                    dispatcher.dispatch(pending.getEnabledNames());
                    return true;
                }
                ((Set) pending.nameBuffer.owner).add(dispatcher);
                return true;
            }
            // Falls back to the pager engine when there is no paged surface.
            PagerView pager = pagev.pagerView;
            if (pager != null) {
                List pageIndexes = pager.getCurrentPageIndexes();
                // A null list from getCurrentPageIndexes is treated as an error.
                if (pageIndexes == null) {
                    throw new IllegalStateException();
                }
                // Sorting puts the URIs in page order. For example, indexes [5, 4] give the URI
                // for page 4 first, then page 5.
                Collections.sort(pageIndexes);
                int size = pageIndexes.size();
                Uri[] uris = new Uri[size];
                for (int i = 0; i < size; i++) {
                    PagerView current = pagev.pagerView;
                    int pageIndex = (Integer) pageIndexes.get(i);
                    SheetLayout document = current.pager;
                    String uri;
                    SizeSpec entry;
                    // A page with no sheet layout or no entry leaves its slot in uris null, and
                    // accept skips that slot.
                    if (document != null && (entry = document.getSheetItem(pageIndex)) != null) {
                        uri = entry.source.getName();
                    } else {
                        uri = null;
                    }
                    if (uri != null) {
                        uris[i] = Uri.parse(uri);
                    }
                }
                callback.accept(uris);
                return true;
            }
            // With neither engine set, accept(null) does nothing.
            callback.accept(null);
            return true;
        }

        if (id == R.id.menu_add_bookmark) {
            BookmarkData r = reader.createSessionRecord();
            // The record is added and the toast shown only when createSessionRecord returns non-null.
            if (r != null) {
                reader.sharedHelper.insertBookmark(r);
                String text = reader.getString(R.string.cpv_bookmark_added);
                Toast toast = Toast.makeText(reader.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        // Every click returns true, including ids not handled here.
        return true;
    }

    @Override
    public void accept(Object o) {
        // A null array and null entries are skipped, and each remaining URI is passed to
        // showConnectedContent in order.
        Uri[] uris = (Uri[]) o;
        if (uris != null) {
            for (Uri uri : uris) {
                if (uri != null) {
                    reader.pageView.showConnectedContent(uri.toString());
                }
            }
        }
    }

    @Override
    public void onResult(PlatformHolder result) {

        // Actions 2 and 3 act only on EVENT_POSITIVE. Any other action finishes the activity
        // whatever the result.
        switch (action) {
            case 2: {
                Context context = reader;
                if ("EVENT_POSITIVE".equals((String) result.primary)) {
                    Bundle dialogOptions = (Bundle) result.tertiary;
                    // The link must be present in the result's tertiary bundle and is cast to Uri.
                    Object link = dialogOptions.get("EXTERNAL_LINK");
                    if (link == null) {
                        throw new IllegalArgumentException();
                    }
                    Uri url = (Uri) link;

                    try {
                        // ACTION_VIEW lets the system choose an app to open the URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException d) {
                        // No activity can open the link
                    }
                }
                break;
            }

            case 3:
                if ("EVENT_POSITIVE".equals((String) result.primary)) {
                    Bundle dialogOptions = (Bundle) result.tertiary;
                    // The highlight id must be present and is passed as a String to removeMarker.
                    Object id = dialogOptions.get("TEXT_HIGHLIGHT_ID");
                    if (id == null) {
                        throw new IllegalArgumentException();
                    }
                    reader.removeMarker((String) id);
                }
                break;

            default:
                reader.finish();
                break;
        }
    }
}
