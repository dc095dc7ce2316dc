/*
 * Runs whenever a fragment attaches to the reader's fragment manager. A fragment that is a
 * ContentListener receives the activity's current settings and content through onContentLoaded and
 * then gets onContentCleared, but only when both values are present. Every attach, of any
 * fragment, then refreshes the menu items and the theme.
 */
package app.reader2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import epub.ContentProvider;

public final class FragmentCallbacks implements FragmentOnAttachListener {
    public final BaseViewerActivity reader;

    public FragmentCallbacks(BaseViewerActivity a) {
        this.reader = a;
    }

    @Override
    public final void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {

        if (fragment instanceof ContentListener) {
            ContentSettings settings = reader.viewerParams;
            if (settings != null) {
                ContentProvider c = reader.bookContent;

                if (c != null) {
                    ContentListener listener = (ContentListener) fragment;
                    listener.onContentLoaded(settings, c);
                    listener.onContentCleared();
                }
            }
        }

        reader.updateMenuItems();
        reader.applyTheme();
    }
}
