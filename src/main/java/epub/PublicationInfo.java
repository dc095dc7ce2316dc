/*
 * Exposes a publication's spine resources and its writing mode.
 */
package epub;

public interface PublicationInfo {
    Resource[] getSpine();

    WritingMode getWritingMode();
}
