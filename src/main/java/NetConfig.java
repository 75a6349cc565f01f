/**
 * The YMSG server: host from the ym.host property, ports from the ym.ports comma list.
 */
public final class NetConfig {
	public static String getHost() {
		String host = System.getProperty("ym.host");
		if(host == null) return "scs.msg.yahoo.com";
		return host; }

	public static int getPort() { return getPorts()[0]; }

	public static int[] getPorts() {
		String list = System.getProperty("ym.ports");
		if(list == null) list = "5050,23,25,80";
		int count = 1;
		for(int i=0; i<list.length(); ++i) if(list.charAt(i) == ',') ++count;
		int[] ports = new int[count];
		int start = 0;
		for(int i=0; i<count; ++i) {
			int end = list.indexOf(',', start);
			if(end < 0) end = list.length();
			ports[i] = Integer.parseInt(list.substring(start, end).trim());
			start = end + 1; }
		return ports; } }
// EOF //
