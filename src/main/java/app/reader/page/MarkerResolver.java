package app.reader.page;

import android.net.Uri;

import com.talbeza.bookreader.BookPageView;

import java.util.ArrayList;
import java.util.Arrays;

import changes.ChangeEntry;
import jp.welvimex.android.mars.core.PagedSurfaceView;

/**
 * Applies the resolved marker locations to the page view and reports the outcome
 * to the callback.
 */
public final class MarkerResolver implements ResultListener {

	public final BookPageView view;
	public final ResultCallback callback;
	public final LabeledValue[] sources;
	public final Annotation[] markers;
	public final boolean singleResult;

	public MarkerResolver(BookPageView view, ResultCallback callback, LabeledValue[] sources, Annotation[] markers, boolean singleResult) {
		this.view = view;
		this.callback = callback;
		this.sources = sources;
		this.markers = markers;
		this.singleResult = singleResult;
	}

	@Override
	public final void onResults(ChangeEntry[] results) {
		final PagedSurfaceView pv = view.pagedSurfaceView;
		// A missing view or missing results is reported as FALSE, and the markers stay unchanged.
		if (pv == null || results == null) {
			BookPageView.invokeCallback(callback, Boolean.FALSE);
			return;
		}

		// first, determine the number of usable results
		int resultCount = 0;
		for (ChangeEntry result : results) {
			// Every element must be non-null; only those with a location count.
			if (result.location != null) {
				resultCount++;
			}
		}
		// early termination condition: no results?
		if (resultCount == 0) {
			BookPageView.invokeCallback(callback, Boolean.FALSE);
			return;
		}

		// copy each marker that got a location, with that location
		Annotation[] md = new Annotation[resultCount];
		// results[i] and markers[i] describe the same marker, and md keeps the input order; both
		// arrays must be at least sources.length long.
		for (int i = 0, j = 0; i < sources.length; i++) {
			final String location = results[i].location;
			if (location != null) {
				md[j] = new Annotation(markers[i].id, location, markers[i].type, markers[i].color);
				j++;
			}
		}

		final ArrayList markerList = BookPageView.toMarkers(Arrays.asList(md));
		// The markers are replaced even when some inputs got no location.
		view.pagedSurfaceView.setMarkers(markerList);

		if (singleResult) {
			// report whether every input marker got a location
			BookPageView.invokeCallback(callback, markers.length == resultCount);
			return;
		}

		// One-element arrays let every link search share and update the same counter and flag.
		final String[] locations = new String[results.length];
		int[] counter = new int[1];
		boolean[] flippedPageOnError = { false };

		for (int i = 0; i < results.length; i++) {
			if (results[i].location == null) continue;
			// Each search carries its own index i into the shared arrays.
			view.requestRangeRects(Uri.parse("#" + results[i].location), new AnnotationCollector(
					view, locations, i, flippedPageOnError, counter, md, markers, results, callback));
		}
	}
}
