/*
 * Forwards callbacks from several listener interfaces to the one target object, which each method
 * casts to the type it expects. List-change calls go to an AsyncListAdapter's adapter, profile
 * results to a ProfileInstallReceiver and menu clicks to a ToolbarController's window callback. An
 * instance therefore serves only the callbacks that match the object it was built with; any other
 * call fails with ClassCastException.
 */
package app.reader.page.lib;

import android.util.Log;
import android.view.MenuItem;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.core.EventCallback;
import app.gallery.AsyncListAdapter;
import app.profile.ProfileResultCallback;
import app.toolbar.ToolbarController;
import app.widget.ListChangeCallback;
import app.widget.MenuItemClickListener;
import app.widget.StateCallback;

/**
 * The parts of app.reader.page.MultiCallbackAdapter that copy RecyclerView's list-update callback,
 * profileinstaller's result diagnostics, AppCompat's toolbar menu click and a Flutter editing
 * callback. Nothing in the app creates them (the gallery uses AndroidX's own ListAdapter); kept out
 * of the build.
 */
class MultiCallbackAdapter implements io.flutter.plugin.editing.a_2, ListChangeCallback, MenuItemClickListener,
		ProfileResultCallback, StateCallback, EventCallback {

	/**
	 * Cast afresh on every call, so its type decides which callbacks work.
	 */
	public final Object target;

	public MultiCallbackAdapter(Object target) {
		this.target = target;
	}

	/**
	 * Position and count pass through unchanged; the same holds for removals, moves and changes.
	 */
	@Override
	public void onInserted(int position, int count) {
		((AsyncListAdapter) this.target).adapter.notifyInserted(position, count);
	}

	@Override
	public void onRemoved(int position, int count) {
		((AsyncListAdapter) this.target).adapter.notifyRemoved(position, count);
	}

	@Override
	public void onProfileCompressed() {
		// Logs only and never touches the target.
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
	}

	@Override
	public void onMoved(int from, int to) {
		((AsyncListAdapter) this.target).adapter.notifyMoved(from, to);
	}

	@Override
	public void onResultReceived(int code, Object data) {
		// Codes 9 and any unknown value map to an empty message.
		String message;
		switch (code) {
			case 1:
				message = "RESULT_INSTALL_SUCCESS";
				break;
			case 2:
				message = "RESULT_ALREADY_INSTALLED";
				break;
			case 3:
				message = "RESULT_UNSUPPORTED_ART_VERSION";
				break;
			case 4:
				message = "RESULT_NOT_WRITABLE";
				break;
			case 5:
				message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
				break;
			case 6:
				message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
				break;
			case 7:
				message = "RESULT_IO_EXCEPTION";
				break;
			case 8:
				message = "RESULT_PARSE_EXCEPTION";
				break;
			case 10:
				message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
				break;
			case 11:
				message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
				break;
			default:
				message = "";
				break;
		}
		// Results 6 to 8 are failures and carry the cause.
		if (code != 6 && code != 7 && code != 8) {
			Log.d("ProfileInstaller", message);
		} else {
			// Here data is cast to Throwable, so for codes 6 to 8 it must be a Throwable or null.
			Log.e("ProfileInstaller", message, (Throwable) data);
		}
		((ProfileInstallReceiver) this.target).setResultCode(code);
	}

	/**
	 * State and mode changes are ignored.
	 */
	@Override
	public void onStateChanged(int state) {}

	@Override
	public void onModeChanged(int mode) {}

	@Override
	public void onChanged(int position, int count, Object payload) {
		((AsyncListAdapter) this.target).adapter.notifyChanged(position, count, payload);
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Returns whatever the window callback returns for the item.
		return ((ToolbarController) this.target).windowCallback.onMenuItemSelected(0, menuItem);
	}
}
