/*
 * Contract for objects that compare their order against another Orderable.
 */
package unnamed;

public interface Orderable {
	int compareWith(Orderable another);
}
