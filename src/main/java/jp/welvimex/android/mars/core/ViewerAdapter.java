/*
 * Serves two roles chosen by owner type. Adapters of type 0 and 1 belong to a PageLayout: they
 * bind its left or right compositor as a texture and expose regions, scale and density to PageCurl
 * and FlipAnimator. The DisplayablePageProvider methods instead treat owner as a ViewerCore and
 * forward to its provider.
 */
package jp.welvimex.android.mars.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CompositorListener / DisplayablePageProvider の実装アダプタ.
 */
public final class ViewerAdapter implements CompositorListener, DisplayablePageProvider {

	public final int type;
	public final Object owner;

	public ViewerAdapter(int type, Object owner) {
		this.type = type;
		this.owner = owner;
	}

	public void commit() {
		// Type 0 binds the left compositor; every other type binds the right one.
		switch (type) {
		case 0: {
			ViewerCommand command = ((PageLayout) owner).leftPage;
			command.checkDestroyed();
			ViewerCore core = (ViewerCore) command.owner;
			ViewerCore.bindCompositorAsTexture(core, core.nativeContext, (byte[]) command.payload);
			break;
		}

		default: {
			ViewerCommand command = ((PageLayout) owner).rightPage;
			command.checkDestroyed();
			ViewerCore core = (ViewerCore) command.owner;
			ViewerCore.bindCompositorAsTexture(core, core.nativeContext, (byte[]) command.payload);
			break;
		}
		}

	}

	public float getZoom() {
		switch (type) {
		case 0:
			return ((PageLayout) owner).viewer.displayDensity;

		default:
			return ((PageLayout) owner).viewer.displayDensity;
		}
	}

	public CopyOnWriteArrayList getRegions() {
		// Type 0 reads the primary (left) list; every other type reads the secondary one.
		switch (type) {
		case 0:
			return ((PageLayout) owner).primaryRegions;

		default:
			return ((PageLayout) owner).secondaryRegions;
		}
	}

	public float getOffset() {
		switch (type) {
		case 0:
			return ((PageLayout) owner).scale;

		default:
			return ((PageLayout) owner).scale;
		}
	}

	@Override
	public int getDisplayableLimitPage() {
		ViewerCore core = (ViewerCore) owner;
		DisplayablePageProvider provider = core.displayablePageProvider;
		if (provider != null) {
			int page = provider.getDisplayableLimitPage();
			// A negative limit from the provider is turned into -1, the same as having no
			// provider.
			if (page >= 0) {
				return page;
			}
		}
		return -1;
	}

	@Override
	public int getFallbackPage() {
		ViewerCore core = (ViewerCore) owner;
		DisplayablePageProvider provider = core.displayablePageProvider;
		if (provider != null) {
			int page = provider.getFallbackPage();
			if (page >= 0) {
				return page;
			}
			// Unlike the limit, a negative fallback page throws; -1 is returned only when there is
			// no provider.
			throw new RuntimeException("invalid fallback page.");
		}
		return -1;
	}

	@Override
	public void onStartRendering() {
		((PageLayout) owner).pendingRefresh = true;
	}

	@Override
	public void onFinishRendering() {

	}

}
