package unnamed;

/**
 * A form field that contributes a name and value to a request.
 */
public interface QueryField
{
	/**
	 * Builds the query string part for this field.
	 */
	public String toQueryString();
	
	/**
	 * Returns the parameter name.
	 */
	public String getName();
	
	/**
	 * Returns the value.
	 */
	public String getValue();
}
