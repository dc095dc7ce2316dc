package app.reader.page;

import app.error.ContentException;
import app.error.PageLoadException;
import app.error.ResourceException;
import app.error.ViewerException;
import app.pager.PagerView;
import app.pager.SheetLayout;

import com.talbeza.bookreader.BookPageView;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The target's type depends on which role is in use: the span-index cache, the page-salt Mac, or
 * the SheetLayout whose page tasks fail. Each method casts it, so a wrong target throws
 * ClassCastException.
 */
public class MultiCallbackAdapter {

	public final Object target;

	public MultiCallbackAdapter(Object target) {
		this.target = target;
	}

	/**
	 * Kind 0 weighs two units per character, so 1048576 units hold about 524288 characters of span
	 * text.
	 */
	public MultiCallbackAdapter() {
		this.target = new ViewerLruCache(1024 * 1024, 0);
	}

	/**
	 * The key's UTF-8 bytes form an HMAC-SHA256 key. A rejected key becomes ViewerException 6000.
	 */
	public MultiCallbackAdapter(String encryptionKey) {
		try {
			SecretKeySpec spec =
					new SecretKeySpec(encryptionKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");

			try {
				Mac mac = Mac.getInstance("HmacSHA256");
				this.target = mac;
				mac.init(spec);
				return;
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				throw new ViewerException(6000, e);
			}
		} catch (Throwable e) {
			// rethrow never returns. The throw lets the constructor end without target being
			// assigned.
			throw rethrow(e);
		}
	}

	/** Handles a failed page task; the label has the form "pageIndex_message". */
	public void handleError(String taskLabel, Throwable error) {
		PagerView pagerView = ((SheetLayout) this.target).view;
		// Class-loading and unsupported-operation failures are rethrown wrapped and are never
		// reported to views.
		if (error instanceof UnsupportedOperationException || error instanceof ClassNotFoundException
				|| error instanceof NoClassDefFoundError) {
			throw new RuntimeException(error);
		} else {
			// For example, "12_timeout" gives page 12 and the message "timeout".
			String message = taskLabel.substring(taskLabel.indexOf("_") + 1);
			// A label with no "_" throws here, and so does a non-numeric prefix.
			int pageIndex = Integer.parseInt(taskLabel.substring(0, taskLabel.indexOf("_")));
			ViewerException viewerError;
			if (error instanceof ResourceException) {
				// Resource errors keep their own code. Out-of-memory maps to 1, and anything else
				// to 999999.
				viewerError = (ResourceException) error;
			} else if (error instanceof OutOfMemoryError) {
				viewerError = new ResourceException(1, message, error);
			} else {
				viewerError = new ResourceException(999999, message, error);
			}

			for (ViewerEntry viewerEntry : (Set<ViewerEntry>) pagerView.activeTasks) {
				BookPageView view = viewerEntry.view;
				// Views are told only of page-load and content errors.
				if (viewerError instanceof PageLoadException || viewerError instanceof ContentException) {
					ReaderException readerError = new ReaderException(ReaderException.typeOf(viewerError), viewerError);
					view.notifyError(readerError);
					if (view.pagerView != null && viewerEntry.notifyOnError) {
						// Recoverable codes show the error image on the page. Otherwise its source
						// is cleared, unless the index is negative.
						if (ViewerException.isRecoverable(viewerError.code)) {
							view.pagerView.applyErrorImage(pageIndex);
						} else {
							PagerView pagerView2 = view.pagerView;
							SheetLayout sheetLayout = pagerView2.pager;
							if (sheetLayout != null && pageIndex >= 0) {
								sheetLayout.setPageSource(pageIndex, null);
								pagerView2.redrawIfIdle();
							}
						}
					}
				}
			}
			// Redraws once after every entry has been handled.
			pagerView.redrawIfIdle();
		}
	}

	/** Throws a checked throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
