import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The program: its screens on the canvas, and the YMSG session behind them.
 */
public final class AppController implements CommandListener2, Runnable {
	/**
	 * Commands are matched by identity in commandAction, so each needs its own object even when
	 * two share a type, as Exit and Sign out do.
	 */
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private final Command signInCommand = new Command("Sign in", Command.OK, 1);
	private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	private final Command signOutCommand = new Command("Sign out", Command.EXIT, 1);
	private final Command openCommand = new Command("Open", Command.ITEM, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 1);
	private final Command sendCommand = new Command("Send", Command.OK, 1);
	private final Command closeCommand = new Command("OK", Command.OK, 1);

	private final YMTiny midlet;
	private ScreenCanvas canvas;
	private ListMenu signInScreen;
	private FormController idField;
	private FormController passwordField;
	private ListMenu contactsScreen;
	// contact ID -> its conversation screen
	private Hashtable conversations = new Hashtable();

	// the session's connection; null when there is none
	private Connection2 connection = null;
	private String userId;
	private long sessionId = 0;
	// the Y, T and C cookies of the sign-in
	private String[] cookies;
	/**
	 * Set only on LOGON and cleared by close; stop() signs out only when it is set.
	 */
	private boolean signedIn = false;

	public AppController(YMTiny midlet) { this.midlet = midlet; }

	public final void start() {
		canvas = ScreenCanvas.getInstance(Display.getDisplay(midlet));
		// the canvas draws its own soft-key labels and takes the soft keys as keys
		canvas.setFullScreenMode(true);
		try {
			// A missing or unreadable theme image is ignored and start goes on.
			canvas.sourceImage = Image.createImage("/theme.png");
		} catch (IOException ex) {}
		canvas.start();
		signInScreen = new ListMenu("YMTiny", this);
		signInScreen.addItem(new TextItem("Yahoo ID"));
		// DOWN moves the focus through the items in this order: ID, password, then the button.
		signInScreen.addItem(idField = new FormController("", 64, TextField.ANY));
		signInScreen.addItem(new TextItem("Password"));
		signInScreen.addItem(passwordField = new FormController("", 64, TextField.PASSWORD));
		TextItem button = new TextItem("Sign in");
		button.focusable = true;
		button.setCommand(signInCommand);
		button.setListener(this);
		signInScreen.addItem(button);
		signInScreen.rightCommand = exitCommand;
		canvas.showScreen(signInScreen); }

	public final void stop() {
		if(signedIn) signOut();
		canvas.stop(); }

	public final void commandAction(Command command, Component source) {
		if(command == exitCommand) {
			try {
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException ex) {} }
		else if(command == signInCommand) signIn();
		else if(command == cancelCommand) close();
		else if(command == signOutCommand) signOut();
		else if(command == openCommand) {
			// An empty selection opens nothing.
			Vector selected = ((SelectList) source).getSelected();
			if(selected.size() == 0) return;
			// The data is the Item that handle put there; its label is the contact ID and the key
			// of conversations.
			Item contact = (Item) ((TextListItem) selected.elementAt(0)).data;
			canvas.showScreen(conversation(contact.label)); }
		else if(command == backCommand) canvas.showScreen(contactsScreen);
		else if(command == sendCommand) sendMessage((FormController) source);
		else if(command == closeCommand) canvas.removePanel(); }

	private void signIn() {
		// The ID is read when signing in starts; the password only when the AUTH reply arrives.
		userId = idField.getText();
		// Replacing the connection makes any earlier run thread's events stale, since handle drops
		// those of other connections.
		connection = new SocketClient();
		signInScreen.rightCommand = cancelCommand;
		canvas.setLocked(true);
		// The network work runs off the UI thread; the canvas stays locked until LOGON or close.
		new Thread(this).start(); }

	/**
	 * Connects, signs in and receives until the stream ends.
	 */
	public final void run() {
		// A local copy: close() sets the field to null, and comparing the two tells this thread it
		// was cancelled.
		Connection2 connection = this.connection;
		// The error reported when the loop ends; it changes once connected, and a
		// BadPacketException replaces it with its message.
		String error = "Cannot connect to " + NetConfig.getHost();
		try {
			connection.connect();
			// cancelled while it connected
			if(connection != this.connection) connection.disconnect();
			error = "Connection lost";
			send(connection, Signature.AUTH, new Utf8Buffer().add("1", userId));
			ParamTable packet;
			while((packet = connection.receive()) != null) {
				BaseException event;
				try {
					// Any runtime failure while reading, such as a missing key's null value,
					// becomes a BadPacketException naming the service and ends the session.
					event = read(connection, packet);
				} catch (RuntimeException ex) {
					throw new BadPacketException("service " + packet.service, false, ex); }
				if(event != null) handle(connection, event); } }
		catch (IOException ex) {}
		catch (BadPacketException ex) {
			error = ex.getMessage(); }
		// Every end of the thread reports here; after sign-out or cancel the connection is no
		// longer the session's and handle drops it.
		handle(connection, new WrappedException(this, error, null)); }

	/**
	 * @return The event that the packet brings, or null.
	 */
	private BaseException read(Connection2 connection, ParamTable packet) throws IOException {
		switch(packet.service) {
		case Signature.AUTH:
			// Every later packet is sent with this session ID.
			sessionId = packet.sessionId;
			String password = passwordField.getText();
			// Two hashes answer the challenge: p from the password's MD5 digest, c from the digest
			// of its crypt with this salt, both in the base64 form RulesTest checks.
			String p = Base64Codec.encodeBase64(Base64Codec.digestString(password));
			String c = Base64Codec.encodeBase64(Base64Codec.digestBytes(
				Base64Codec.cryptString(password, "$1$_2S43d5f")));
			// The seed needs at least 16 characters, or challenge throws and the packet counts as
			// bad.
			String seed = packet.getNthValue("94", 0);
			send(connection, Signature.AUTHRESP, new Utf8Buffer().add("0", userId)
				.add("6", challenge(userId, seed, p)).add("96", challenge(userId, seed, c)).add("1", userId));
			return null;
		case Signature.AUTHRESP:
			return new ResultProperty(this, packet.getNthValue("66", 0));
		case Signature.LIST:
			cookies = Connection2.parseStatus(packet);
			// The contacts screen is built here but shown only on LOGON.
			return contacts(packet.getNthValue("87", 0));
		case Signature.LOGON:
			return new NamedHolder(this, packet.getNthValue("0", 0), 0);
		case Signature.MESSAGE:
			return new ResultProperty(this, packet.getNthValue("4", 0),
				packet.getNthValue("5", 0), packet.getNthValue("14", 0)); }
		return null; }

	// for each value of seed[15] % 8: the seed character whose value picks the checksum
	private static final int[] CHECKSUM = { 7, 9, 15, 1, 3, 7, 9 };

	// for each value of seed[15] % 8: the order of the hash (H), the ID (I) and the seed (S)
	private static final String PARTS = "HISISHSHIIHSHSIISHHIS";

	/**
	 * @return The answer to the server's challenge for one hash of the password.
	 */
	static String challenge(String id, String seed, String hash) {
		// Example: seed "ABCDEFGHIJKLMNO3" gives sv 3 ('3' is 51, 51 % 8 = 3); CHECKSUM[3] is 1,
		// seed[1] is 'B' (66, 66 % 16 = 2), so 'C' comes first, then PARTS[9..11] "IHS": ID, hash,
		// seed.
		int sv = seed.charAt(15) % 8;
		StringBuffer s = new StringBuffer();
		// sv 7 has no row: nothing is appended and the answer is the digest of empty text.
		if(sv < CHECKSUM.length) {
			s.append(seed.charAt(seed.charAt(CHECKSUM[sv]) % 16));
			for(int i = 3 * sv; i < 3 * sv + 3; ++i) {
				char part = PARTS.charAt(i);
				s.append(part == 'H' ? hash : part == 'I' ? id : seed); } }
		return Base64Codec.encodeBase64(Base64Codec.digestString(s.toString())); }

	/**
	 * @param list Groups, one a line: "Group:id,id".
	 */
	private ItemHolder contacts(String list) {
		Vector ids = new Vector();
		int start = 0;
		// A line with no ':' adds nothing, empty IDs between commas are skipped and duplicates
		// kept. Example: "Friends:bob,carol\nWork:dave" gives bob, carol, dave. A null list
		// throws, which run turns into a bad packet.
		while(start < list.length()) {
			int end = list.indexOf('\n', start);
			if(end < 0) end = list.length();
			int i = list.indexOf(':', start) + 1;
			while(i > 0 && i < end) {
				int next = list.indexOf(',', i);
				// A comma past end belongs to a later line.
				if(next < 0 || next > end) next = end;
				if(next > i) ids.addElement(list.substring(i, next));
				i = next + 1; }
			start = end + 1; }
		ItemHolder holder = new ItemHolder(this, ids.size());
		for(int i=0; i<ids.size(); ++i) holder.setItem(i, new Item((String) ids.elementAt(i)));
		return holder; }

	/**
	 * Shows what the session reports, unless the connection is no longer the session's.
	 */
	private synchronized void handle(Connection2 connection, BaseException event) {
		// Events of a cancelled or replaced connection are dropped.
		if(connection != this.connection) return;
		if(event instanceof ItemHolder) {
			SelectList list = new SelectList();
			Item[] items = ((ItemHolder) event).items;
			for(int i=0; i<items.length; ++i) list.addItem(new TextListItem(items[i].label, items[i], false));
			list.setCommand(openCommand);
			list.setListener(this);
			contactsScreen = new ListMenu(null, this);
			contactsScreen.addItem(list);
			contactsScreen.rightCommand = signOutCommand;
			// Conversations of an earlier session are dropped with the new contact list.
			conversations.clear(); }
		else if(event instanceof NamedHolder) {
			signedIn = true;
			// Relies on LIST having come before LOGON, since contactsScreen is built there.
			contactsScreen.title = event.name;
			canvas.setLocked(false);
			canvas.showScreen(contactsScreen); }
		else if(event instanceof WrappedException) fail(event.detail);
		else {
			ResultProperty result = (ResultProperty) event;
			if(!result.isOk()) {
				if(result.code == 3) fail("No such Yahoo ID");
				else fail("Sign in refused (" + result.code + ")"); }
			else {
				// A message from a contact with no conversation opens a new one; the screen
				// switches only if it is not already shown.
				ListMenu chat = conversation(result.name);
				addMessage(chat, result.name, result.text);
				if(canvas.currentScreen != chat) canvas.showScreen(chat); } } }

	private ListMenu conversation(String contact) {
		ListMenu chat = (ListMenu) conversations.get(contact);
		if(chat == null) {
			chat = new ListMenu(contact, this);
			FormController field = new FormController("", 256, TextField.ANY);
			field.setCommand(sendCommand);
			field.setListener(this);
			chat.addItem(field);
			chat.rightCommand = backCommand;
			conversations.put(contact, chat); }
		return chat; }

	private void addMessage(ListMenu chat, String from, String text) {
		TextItem line = new TextItem(from + ": " + text, false);
		// The write field stays the last item: lines go in before it.
		chat.insertItem(line, chat.items.size() - 1);
		line.notifyChanged(); }

	private synchronized void sendMessage(FormController field) {
		String text = field.getText();
		// An empty text, or no session, sends nothing and leaves the field as it is.
		if(text.length() == 0 || connection == null) return;
		// The chat's title is the contact ID, as conversation() creates it.
		ListMenu chat = field.navigator;
		try {
			send(connection, Signature.MESSAGE, new Utf8Buffer().add("1", userId).add("5", chat.title).add("14", text));
		} catch (IOException ex) {
			// A failed send ends the session with the error; the field keeps its text.
			handle(connection, new WrappedException(this, "Connection lost", ex));
			return; }
		// Cleared and echoed only after the send succeeded.
		field.setText("");
		addMessage(chat, userId, text); }

	private void send(Connection2 connection, int service, Utf8Buffer body) throws IOException {
		connection.send(body, service, 0, sessionId); }

	private synchronized void signOut() {
		try {
			// A failed LOGOFF still closes the session.
			send(connection, Signature.LOGOFF, new Utf8Buffer().add("0", userId));
		} catch (IOException ex) {}
		close(); }

	/**
	 * Ends the session and returns to the sign-in screen.
	 */
	private synchronized void close() {
		if(connection != null) {
			try {
				connection.disconnect();
			} catch (IOException ex) {} }
		// With connection null, handle drops whatever the run thread still reports.
		connection = null;
		signedIn = false;
		signInScreen.rightCommand = exitCommand;
		canvas.setLocked(false);
		canvas.showScreen(signInScreen); }

	/**
	 * Ends the session and shows why in a panel, closed with FIRE or a soft key.
	 */
	private void fail(String text) {
		// close comes first, so the panel goes over the sign-in screen.
		close();
		LayoutAnchor panel = new LayoutAnchor(this);
		TextItem message = new TextItem(text, false);
		message.focusable = true;
		message.setCommand(closeCommand);
		message.setListener(this);
		panel.addItem(message);
		// Both soft keys and FIRE close the panel.
		panel.leftCommand = closeCommand;
		panel.rightCommand = closeCommand;
		canvas.addPanel(panel); } }
// EOF //
