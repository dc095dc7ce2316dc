/*
 * Content provider whose spread mode can be switched through setMode.
 */
package epub;

public interface PageNavigator extends ContentProvider {
	void setMode(int mode);
}
