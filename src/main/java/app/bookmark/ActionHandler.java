/*
 * Carries out the user actions of the bookmark and marker lists for a BookmarkFragment, and kind
 * picks what a given instance does. Row callbacks reach handleItemAction, which opens the memo
 * editor, moves the viewer to an item, or flips an item's selection. Dialog replies reach
 * onResult, which either deletes the selected rows or stores an edited memo. Toolbar taps reach
 * onMenuItemClick, which asks to confirm a delete or adds a bookmark built by the viewer. Every
 * branch works on the list returned by owner.getCurrentType(), through the fragment's shared
 * adapters and repositories, and the deletes and memo writes here each run in a transaction of
 * their own.
 */
package app.bookmark;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.R;
import app.actions.PendingAction;
import app.bookmarks.AnnotationStore;
import app.bookmarks.AnnotationStoreByType;
import app.bridge.PluginHandler;
import app.callbacks.DeferredCall;
import app.dialog.DialogInputConfig;
import app.dialog.ResultCallback;
import app.dialog.SignInDialogController;
import app.gallery.AsyncListAdapter;
import app.platform2.PlatformHolder;
import app.reader.page.Annotation;
import app.reader2.BaseViewerActivity;
import app.viewer.ViewerController;

import app.model.BookmarkData;
import app.model.MarkerData;

import java.util.ArrayList;
import java.util.List;

/**
 * kind is read by handleItemAction (0, 1, 2 or anything else) and by onResult (5 or anything
 * else), while onMenuItemClick ignores it. One class therefore serves as item, dialog and menu
 * listener, and each instance keeps the single role its kind selects.
 */
public final class ActionHandler implements Toolbar.OnMenuItemClickListener, ResultCallback {
    public final BookmarkFragment owner;
    public final int kind;

    public ActionHandler(BookmarkFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Each branch casts item to the type it expects. Kinds 0 and 1 accept any ListItem, kind 2
     * needs a MarkerItem and every other kind a BookmarkItem; anything else fails with
     * ClassCastException.
     */
    public void handleItemAction(Object item) {
        BookmarkFragment owner = this.owner;
        switch (kind) {
            case 0: {
                ListItem item2 = (ListItem) item;
                // The item's title, which is its stored id, goes into the Bundle under ITEM_ID so
                // that onResult can read it back and find the same row after the dialog closes.
                String itemId = item2.getTitle();
                String inputContent = item2.data.memo;
                Bundle result = new Bundle();
                result.putString("ITEM_ID", itemId);

                DialogInputConfig dialogConfig = new DialogInputConfig();
                // The prompt opens with the current memo; the label is its hint.
                dialogConfig.inputText = inputContent;
                dialogConfig.inputHint = owner.getString(R.string.bookmark_memo);
                SignInDialogController dialog = new SignInDialogController();
                dialog.owner = owner.getString(R.string.bookmark_memo_message);
                dialog.positiveText = owner.getString(R.string.ok_button);
                dialog.negativeText = owner.getString(R.string.cancel_button);
                dialog.host = dialogConfig;
                // The MEMO_EDIT tag and the Bundle travel with the dialog, and onResult later
                // takes the new memo from result.quaternary.
                dialog.showDialog("MEMO_EDIT", owner.getParentFragmentManager(), result);
                break;
            }
            case 1: {
                ListItem item2 = (ListItem) item;
                BookmarkFragment fragment = owner;
                BaseViewerActivity activity = fragment.getViewer();
                // Progress shows until the move ends and the panel closes.
                fragment.progressView.setVisibility(View.VISIBLE);
                // prepare is called on the controller before navigateTo. The fragment's
                // DeferredCall is wrapped in a second DeferredCall bound to the controller, and
                // that wrapper is handed to navigateTo together with the item's uri.
                ViewerController controller = activity.activityRef;
                Uri uri = item2.getUri();
                DeferredCall callback = new DeferredCall(fragment, activity, 2);
                controller.prepare();
                controller.activity.pageView.navigateTo(uri, new DeferredCall(controller, 17, callback));
                break;
            }
            case 2: {
                ListItem item2 = (MarkerItem) item;
                // Selection is flipped on the same object the adapter's list holds. The item then
                // goes to the adapter's removeItem and refreshView updates the fragment. A later
                // delete in onResult acts on every item whose flag is set.
                item2.selected = !item2.selected;
                owner.markerAdapter.removeItem(item2);
                owner.refreshView();
                break;
            }
            default: {
                ListItem item2 = (BookmarkItem) item;
                // Same toggle for a bookmark row, applied through the bookmark adapter.
                item2.selected = !item2.selected;
                owner.bookmarkAdapter.removeItem(item2);
                owner.refreshView();
                break;
            }
        }
    }

    /**
     * Only a reply whose primary equals EVENT_POSITIVE does anything. Any other reply leaves both
     * the lists and the database unchanged.
     */
    @Override
    public void onResult(PlatformHolder result) {
        BookmarkFragment owner = this.owner;
        switch (kind) {
            // Kind 5 splits the current list: selected rows are deleted and the rest are kept in
            // order and resubmitted. Example: with rows A (selected), B and C (selected), the rows
            // for A and C are deleted and the adapter receives [B].
            case 5: {
                if ("EVENT_POSITIVE".equals(result.primary)) {
                    AsyncListAdapter adapter;
                    AsyncListAdapter adapter2;
                    ArrayList<ListItem> updates;
                    switch (owner.getCurrentType()) {
                        case BOOKMARK:
                            adapter = owner.bookmarkAdapter;
                            adapter2 = adapter;
                            updates = new ArrayList<>();
                            // The raw (List) cast lets the adapter's list be read as bookmark
                            // items. Each selected bookmark row is deleted by its content key and
                            // id, the same pair it was stored under.
                            for (BookmarkItem item : (List<BookmarkItem>) (List) adapter2.getCurrentList()) {
                                if (item.selected) {
                                    PluginHandler repository = owner.bookmarkRepository;
                                    String[] args = {((BookmarkData) item.data).contentKey, item.getTitle()};
                                    SQLiteDatabase db = (SQLiteDatabase) ((AnnotationStoreByType) repository.secondary).target;
                                    db.beginTransaction();
                                    db.delete("bookmark", "content_key = ? AND id = ?", args);
                                    db.setTransactionSuccessful();
                                    db.endTransaction();
                                } else {
                                    updates.add(item);
                                }
                            }
                            break;
                        case MARKER:
                            adapter = owner.markerAdapter;
                            adapter2 = adapter;
                            updates = new ArrayList<>();
                            for (MarkerItem item : (List<MarkerItem>) (List) adapter2.getCurrentList()) {
                                if (item.selected) {
                                    // A marker is removed through the viewer by its title, with no
                                    // direct database delete in this method.
                                    owner.getViewer().removeMarker(item.getTitle());
                                } else {
                                    updates.add(item);
                                }
                            }
                            break;
                        // ListType has only BOOKMARK and MARKER, so no value of it reaches this
                        // throw.
                        default:
                            throw new IllegalStateException();
                    }
                    // The kept rows are submitted with UpdateTask step 1, which calls refreshView
                    // when it runs.
                    adapter.submitList(updates, new UpdateTask(owner, 1));
                }
                break;
            }
            default: {
                // Every kind other than 5 treats the reply as a memo edit: ITEM_ID in the Bundle
                // names the row and result.quaternary holds the new memo text.
                if ("EVENT_POSITIVE".equals(result.primary)) {
                    Bundle params = (Bundle) result.tertiary;
                    Object id = params.get("ITEM_ID");
                    // A reply without ITEM_ID fails with IllegalArgumentException rather than
                    // editing some other row.
                    if (id == null) {
                        throw new IllegalArgumentException();
                    }
                    String itemId = (String) id;
                    String memo = (String) result.quaternary;
                    AsyncListAdapter adapter;
                    ListItem item;
                    AsyncListAdapter adapter2;
                    switch (owner.getCurrentType()) {
                        case BOOKMARK:
                            adapter = owner.bookmarkAdapter;
                            // findItem looks the row up by id in the bookmark adapter. If the row
                            // is no longer listed, nothing is written.
                            item = (BookmarkItem) BookmarkFragment.findItem(adapter, itemId);
                            if (item != null) {
                                BookmarkData data = (BookmarkData) item.data;
                                String contentKey = data.contentKey;
                                String title = data.id;
                                String uri = data.uri;
                                String creationDate = data.creationDate;
                                // BookmarkData is rebuilt with only the memo changed. The other
                                // four fields are copied from the old record, and the same five
                                // values become the row's columns.
                                item.data = new BookmarkData(contentKey, title, uri, memo, creationDate);
                                AnnotationStore store = (AnnotationStoreByType) owner.bookmarkRepository.secondary;
                                SQLiteDatabase db = (SQLiteDatabase) store.target;
                                db.beginTransaction();
                                ContentValues values = new ContentValues();
                                values.put("content_key", contentKey);
                                values.put("id", title);
                                values.put("uri", uri);
                                values.put("memo", memo);
                                values.put("creation_date", creationDate);
                                // SQLite replace deletes any existing row that conflicts on a
                                // unique key and inserts this one. Every column is therefore
                                // written again, not only memo.
                                db.replace("bookmark", null, values);
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                // The changed item goes to the adapter's removeItem, as after a
                                // selection toggle.
                                adapter.removeItem(item);
                            }
                            break;
                        case MARKER:
                            adapter2 = owner.markerAdapter;
                            item = (MarkerItem) BookmarkFragment.findItem(adapter2, itemId);
                            if (item != null) {
                                MarkerData data = (MarkerData) item.data;
                                // The marker record is rebuilt with the new memo, and every column
                                // of its marker row is written again from that record. format is
                                // always written as 1 and color is stored as an Integer.
                                MarkerData data2 = new MarkerData(data.contentKey, data.annotation, data.text, memo, data.creationDate);
                                item.data = data2;
                                AnnotationStore store = owner.markerRepository.store;
                                String contentKey = data2.contentKey;
                                Annotation annotation = data2.annotation;
                                String annotationId = annotation.id;
                                String type = annotation.type;
                                int color = annotation.color;
                                String range = annotation.ranges;
                                String memo2 = data2.memo;
                                String creationDate = data2.creationDate;
                                SQLiteDatabase db = (SQLiteDatabase) store.target;
                                db.beginTransaction();
                                ContentValues values = new ContentValues();
                                values.put("content_key", contentKey);
                                values.put("id", annotationId);
                                values.put("format", Integer.valueOf(1));
                                values.put("type", type);
                                values.put("text", data2.text);
                                values.put("color", Integer.valueOf(color));
                                values.put("range", range);
                                values.put("memo", memo2);
                                values.put("creation_date", creationDate);
                                db.replace("marker", null, values);
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                adapter2.removeItem(item);
                            }
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true for every menu id, including ids that match neither branch, so each tap counts
     * as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        BookmarkFragment owner = this.owner;
        String body;
        if (id == R.id.menu_delete) {
            // The confirmation text names markers or bookmarks to match the list that is currently
            // shown.
            switch (owner.getCurrentType()) {
                case MARKER:
                    body = owner.getString(R.string.delete_marker_message);
                    break;
                case BOOKMARK:
                    body = owner.getString(R.string.delete_bookmark_message);
                    break;
                default:
                    throw new IllegalStateException();
            }

            SignInDialogController dialog = new SignInDialogController();
            dialog.owner = owner.getString(R.string.delete_title);
            dialog.message = body;
            dialog.positiveText = owner.getString(R.string.ok_button);
            dialog.negativeText = owner.getString(R.string.cancel_button);

            // The Bundle stays empty because the delete reply needs no arguments: onResult reads
            // the selection straight from the adapter.
            Bundle dummy = new Bundle();
            dialog.showDialog("DELETE_CONFIRM", owner.getParentFragmentManager(), dummy);
            return true;
        }
        if (id == R.id.menu_add) {
            // createSessionRecord may return null. In that case nothing is stored, no row is added
            // and no toast is shown.
            BookmarkData data = owner.getViewer().createSessionRecord();
            if (data != null) {
                // The record is stored first and then appended as the last row. The new list is
                // sized for exactly one extra entry and is submitted with a PendingAction that
                // holds the new item.
                owner.bookmarkRepository.insertBookmark(data);

                BookmarkItem item = new BookmarkItem(data);
                AsyncListAdapter adapter = owner.bookmarkAdapter;
                PendingAction action = new PendingAction(owner, 2, item);
                ArrayList<Object> list = new ArrayList<>(adapter.getItemCount() + 1);
                list.addAll(adapter.getCurrentList());
                list.add(item);
                adapter.submitList(list, action);
                body = owner.getString(R.string.bookmark_added);
                Toast.makeText(owner.requireContext(), body, Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
