/*
 * Holds one public static final Vector, empty when the class loads.
 */
package unnamed;

import java.util.Vector;

/**
 * Shared static items.
 * 
 */
public class SharedItems {

    public final static Vector items = new Vector();
    
}
