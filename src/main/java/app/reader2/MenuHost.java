package app.reader2;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

public interface MenuHost {

    /**
     * Adds this host's items to the menu using the given inflater.
     */
    void onCreateMenu(Menu menu, MenuInflater menuInflater);

    /** Returns the listener for menu item clicks. */
    Toolbar.OnMenuItemClickListener getMenuProvider();
}
