/*
 * Splits text on each literal occurrence of a separator and keeps empty pieces. The text after the
 * last separator is always added, so "a,,b" split on "," gives "a", "", "b".
 */
package unnamed;

import java.util.Vector;

public class StringUtil {
  public static String[] split(String input, String pattern) {
    Vector fragments = new Vector();
    int pos;
    
    while ((pos = input.indexOf(pattern)) >= 0) {      
      fragments.addElement(input.substring(0, pos));
      input = input.substring(pos + pattern.length());
    }
    
    fragments.addElement(input);
    
    String[] result = new String[fragments.size()];
    
    if (fragments.size() > 0) {
      for (int i = 0; i < fragments.size(); i++) {
        result[i] = (String)fragments.elementAt(i);
      }
    }
    
    return result;
  }
}
