/*
 * Holds a message of seven scalar fields and a list of item messages, and encodes it through
 * OutputBuffer. Each scalar has a flag set by its setter, and only flagged fields are counted by
 * getLength and written by writeTo. A field set to its default value is therefore still encoded.
 * The item list starts as the shared SharedItems.items vector and gets its own Vector on the first
 * addItem.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ProtoMessage extends AbstractMessage {
    /**
     * Defaults are empty strings and zero, with every flag false. A cachedSize of -1 marks the
     * encoded length as not yet computed.
     */
    public ProtoMessage() {
        name = "";
        path = "";
        label = "";
        count = 0;
        description = "";
        notes = "";
        url = "";
        items = SharedItems.items;
        cachedSize = -1;
    }

    /**
     * The flag, not the value, tells whether the field is present: setName("") still marks it as
     * set.
     */
    private boolean nameSet;
    private String name;
    public final boolean hasName() {
        return nameSet;
    }
    public final String getName() {
        return name;
    }

    private boolean pathSet;
    private String path;
    public final boolean hasPath() {
        return pathSet;
    }
    public final String getPath() {
        return path;
    }

    private boolean labelSet;
    private String label;
    public final boolean hasLabel() {
        return labelSet;
    }
    public final String getLabel() {
        return label;
    }

    private boolean countSet;
    private int count;
    public final boolean hasCount() {
        return countSet;
    }
    public final int getCount() {
        return count;
    }

    private boolean descriptionSet;
    private String description;
    public final boolean hasDescription() {
        return descriptionSet;
    }
    public final String getDescription() {
        return description;
    }

    private boolean notesSet;
    private String notes;
    public final boolean hasNotes() {
        return notesSet;
    }
    public final String getNotes() {
        return notes;
    }

    private boolean urlSet;
    private String url;
    public final boolean hasUrl() {
        return urlSet;
    }
    public final String getUrl() {
        return url;
    }

    /**
     * Shared with every instance that has not added an item, so addItem replaces it rather than
     * modifying it.
     */
    private Vector items;
    public final Vector getItems() {
        return items;
    }

    /**
     * Writes in ascending field number. getLength must count exactly the same fields, or
     * the computed size and the written bytes will differ.
     */
    public final void writeTo(OutputBuffer output) throws IOException {
        if (hasName()) {
            output.writeStringField(1, getName());
        }
        if (hasPath()) {
            output.writeStringField(2, getPath());
        }
        if (hasLabel()) {
            output.writeStringField(3, getLabel());
        }
        if (hasCount()) {
            output.writeVarintField(4, getCount());
        }
        if (hasDescription()) {
            output.writeStringField(5, getDescription());
        }
        if (hasNotes()) {
            output.writeStringField(6, getNotes());
        }
        if (hasUrl()) {
            output.writeStringField(7, getUrl());
        }
        // Each item is written as its own field 8 entry, in the order it was added; an empty list
        // writes nothing.
        for (java.util.Enumeration _e = getItems().elements() ; _e.hasMoreElements() ; ) {
            ItemMessage _i = (ItemMessage) _e.nextElement();
            output.writeMessageField(8,_i);
        }
    }

    private int cachedSize;
    public final int getLength() {
        // The first call sums the field sizes and stores the total in cachedSize. Later calls
        // return that stored value without recounting.
        int size = cachedSize;
        if (size == -1) {
            size = 0;
            if (hasName()) {
                size += OutputBuffer.computeStringFieldSize(1, getName());
            }
            if (hasPath()) {
                size += OutputBuffer.computeStringFieldSize(2, getPath());
            }
            if (hasLabel()) {
                size += OutputBuffer.computeStringFieldSize(3, getLabel());
            }
            if (hasCount()) {
                size += OutputBuffer.computeVarintFieldSize(4, getCount());
            }
            if (hasDescription()) {
                size += OutputBuffer.computeStringFieldSize(5, getDescription());
            }
            if (hasNotes()) {
                size += OutputBuffer.computeStringFieldSize(6, getNotes());
            }
            if (hasUrl()) {
                size += OutputBuffer.computeStringFieldSize(7, getUrl());
            }
            for (java.util.Enumeration _e = getItems().elements() ; _e.hasMoreElements() ; ) {
                ItemMessage _i = (ItemMessage) _e.nextElement();
                size += OutputBuffer.computeMessageFieldSize(8,_i);
            }
            cachedSize = size;
        }
        return size;
    }

    final public ProtoMessage setName(String value) {
        // Setters only set the flag and the value and then return this, so calls can be chained,
        // for example new ProtoMessage().setName(n).setCount(3).
        nameSet = true;
        this.name = value;
        return this;
    }

    final public ProtoMessage setPath(String value) {
        pathSet = true;
        this.path = value;
        return this;
    }

    final public ProtoMessage setLabel(String value) {
        labelSet = true;
        this.label = value;
        return this;
    }

    final public ProtoMessage setCount(int value) {
        countSet = true;
        this.count = value;
        return this;
    }

    final public ProtoMessage setDescription(String value) {
        descriptionSet = true;
        this.description = value;
        return this;
    }

    final public ProtoMessage setNotes(String value) {
        notesSet = true;
        this.notes = value;
        return this;
    }

    final public ProtoMessage setUrl(String value) {
        urlSet = true;
        this.url = value;
        return this;
    }

    final public ProtoMessage addItem(ItemMessage value) {
        // Compares by reference. The first added item swaps the shared vector for a new one, so
        // the shared vector is left unchanged.
        if (items == SharedItems.items) {
            items = new java.util.Vector();
        }
        items.addElement(value);
        return this;
    }

    /**
     * A message with no scalar field set; it encodes only whatever the shared item vector holds.
     */
    public static final ProtoMessage DEFAULT = new ProtoMessage();
}
