/*
 * Records one rootfile full-path from container.xml with its owning container; loader starts null.
 */
package epub;

public final class RootFile {

	public PublicationLoader loader;

	public final EpubContainer container;

	public final String fullPath;

	public RootFile(EpubContainer container, String id, String fullPath) {
		this.container = container;
		this.fullPath = fullPath;
	}
}
