/*
 * Thin wrapper that reads primitive values and UTF strings from any input stream through
 * DataInputStream.
 */
package engineModule;

import java.io.DataInputStream;
import java.io.InputStream;

public final class DataReader extends DataInputStream {

	public DataReader(InputStream inputStream) {
		super(inputStream);
	}
}
