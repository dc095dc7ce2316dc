/*
 * Empty marker interface that declares no methods for implementers.
 */
package app.reader.page;

public interface Annotatable {

}
