/*
 * Adapts a provider to the renderer base class: each stream request is passed by path to the
 * provider's resourceProvider, and close does nothing.
 */
package epub;

import app.epub.AbstractPdfRenderer;

import java.io.IOException;
import java.io.InputStream;

public final class ContainerHandler extends AbstractPdfRenderer {
    public final EpubProviderBase container;

    public ContainerHandler(EpubProviderBase container) {
        this.container = container;
    }

    @Override
    public final void close() {
    }

    @Override
    public final InputStream openStream(String path) throws IOException {
        return this.container.resourceProvider.openResource(path);
    }
}
