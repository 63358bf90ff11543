/*
 * Receives text edits: inserting a character, optionally filtered and secured, replacing, moving
 * the cursor, deleting, clearing, and toggling editability.
 */
package unnamed;

public interface TextEditListener {
    public void insertChar(char p_char);

    public void insertCharFiltered(char p_char, boolean p_secured);

    public void replaceChar(char p_char);

    public void moveCursor(int p_index);

    public void deleteAt(int p_index);

    public void clearText();

    public void setEditable(boolean p_enable);
}
