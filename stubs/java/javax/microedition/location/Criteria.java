/*
 * Stand-in for JSR-179 (javax.microedition.location), which no registry serves: the criteria a
 * provider is asked for. This program passes none, so it has no members.
 */
package javax.microedition.location;

public class Criteria {
}
