/**
 * Integer division helpers.
 */
public final class IntMath {
	public static int divide(int a, int b) { return a / b; }

	/**
	 * For positive operands rounds up: divideRoundUp(7, 3) = (7 + 2) / 3 = 3.
	 */
	public static int divideRoundUp(int a, int b) { return (a + b - 1) / b; }

	public static int proportion(int a, int b) { return (a + b / 2) / b; } }
// EOF //
