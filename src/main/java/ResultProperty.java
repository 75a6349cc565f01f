/**
 * Result object with a numeric code and optional text; a code string that is not an integer makes
 * the first constructor throw NumberFormatException, and isOk holds only for code 0.
 */
public final class ResultProperty extends BaseException {
	public int code;
	public String text;

	public ResultProperty(Object caller, String code) {
		super(caller);
		this.code = Integer.parseInt(code); }

	public ResultProperty(Object caller, String sender, String recipient, String body) {
		super(caller, null, sender, null);
		this.code = 0;
		this.text = body; }

	public final boolean isOk() {
		if(code == 0) return true;
		else return false; } }
// EOF //
