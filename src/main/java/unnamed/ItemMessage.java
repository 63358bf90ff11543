package unnamed;

/**
 * An entry of ProtoMessage's repeated field 8. Its own fields are not known, so it is written as
 * a message without fields.
 */
public final class ItemMessage extends AbstractMessage {

	public void writeTo(OutputBuffer ob) {
	}

	/**
	 * A length of zero matches writeTo, which writes nothing.
	 */
	public int getLength() {
		return 0;
	}
}
