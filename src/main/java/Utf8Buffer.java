import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The body of a YMSG packet: keys and values in UTF-8, each followed by 0xC0 0x80.
 */
public final class Utf8Buffer extends ByteArrayOutputStream {
	public final Utf8Buffer add(String key, String value) throws IOException {
		addString(key);
		addString(value);
		return this; }

	private void addString(String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		write(b, 0, b.length);
		write(0xC0);
		write(0x80); } }
// EOF //
