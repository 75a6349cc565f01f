/**
 * An event of the session, with the object that reports it.
 */
public class BaseException extends Exception {
	public Object source;
	public String target;
	// who the event is from, e.g. the sender of a message
	public String name;
	// the text of the event
	public String detail;

	public BaseException(Object source) { this.source = source; }

	public BaseException(Object source, String target, String name, String detail) {
		this(source);
		this.target = target;
		this.name = name;
		this.detail = detail; } }
// EOF //
