public final class BadPacketException extends RuntimeException {
    private BadPacketException(String message) {
        // The message reads "Bad parse of <message> packet", e.g. "Bad parse of login packet".
        super(new StringBuffer().append("Bad parse of ").append(message).append(" packet").toString());
    }
    public BadPacketException(String message, boolean dummy, Throwable cause) {
      this(message);
    }
}
