/*
 * Keeps PositionInfo entries and a selected index, and publishes them to four ViewerCommand
 * buffers. apply proceeds only when the first two entries' startPage and pageCount equal the four
 * stored values. It then sends the selected entry's label, base name, source and Uri as events.
 * Next it sends lists of labels, base names and sources, built in list order from valid entries
 * only.
 */
package jp.welvimex.android.mars.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectionSet {
	public final ViewerCommand nameBuffer = new ViewerCommand();
	public final ViewerCommand labelBuffer = new ViewerCommand();
	public final ViewerCommand valueBuffer = new ViewerCommand();
	/** Callbacks waiting for the current position (its Uri) until the entries match the pair. */
	public final ViewerCommand pending = new ViewerCommand();
	public final ArrayList entries = new ArrayList();
	public int index = 0;
	/**
	 * All four start at -1, so matchesPair compares against -1 until they are assigned.
	 */
	public int firstB = -1, firstC = -1, secondB = -1, secondC = -1;

	public final ArrayList getEnabledNames() {
		ArrayList result = new ArrayList();
		Iterator items = this.entries.iterator();
		while (items.hasNext()) {
			PositionInfo item = (PositionInfo) items.next();
			if (!item.valid) {
				continue;
			}
			if (item.label == null) {
				// A valid entry must carry a label; invalid entries are skipped before this check.
				throw new RuntimeException();
			}
			result.add(item.label);
		}
		return result;
	}

	public final boolean matchesPair() {
		if (!this.entries.isEmpty()) {
			PositionInfo first = (PositionInfo) this.entries.get(0);
			// When the list is non-empty it must hold at least two entries, or this lookup throws.
			PositionInfo second = (PositionInfo) this.entries.get(1);
			if (first.startPage == this.firstB && first.pageCount == this.firstC && second.startPage == this.secondB && second.pageCount == this.secondC) {
				return true;
			}
		}
		return false;
	}

	public final void apply() {
		PositionInfo selected;
		if(!matchesPair()) {
			return;
		}
		// index must lie within entries, and the selected entry is not checked for validity.
		selected = (PositionInfo) this.entries.get(this.index);
		if(selected.label == null) {
			throw new RuntimeException();
		}
		this.nameBuffer.dispatchEvent(selected.label);
		this.labelBuffer.dispatchEvent(selected.getBaseName());
		if(selected.source == null) {
			throw new RuntimeException();
		}
		this.valueBuffer.dispatchEvent(selected.source);
		this.pending.dispatchEvent(selected.getUri());
		this.nameBuffer.dispatchList(getEnabledNames());
		ArrayList names = new ArrayList();
		Iterator items = this.entries.iterator();
		while (items.hasNext()) {
			PositionInfo item = (PositionInfo) items.next();
			if (!item.valid) {
				continue;
			}
			names.add(item.getBaseName());
		}
		this.labelBuffer.dispatchList(names);
		names = new ArrayList();
		items = this.entries.iterator();
		while (items.hasNext()) {
			PositionInfo item = (PositionInfo) items.next();
			if (!item.valid) {
				continue;
			}
			// As with labels, a valid entry without a source stops the dispatch with an exception.
			if(item.source == null) {
				throw new RuntimeException();
			}
			names.add(item.source);
		}
		this.valueBuffer.dispatchList(names);
	}
}
