package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Provides methods to encode objects to strings
 */
public interface ObjectEncoder {
	/**
	 * Convert the object to a string
	 * 
	 * @param object the object to encode
	 * @return the string which represents the object
	 */
	public String convertToString(Object object);
	
	/**
	 * Convert the object to a string and writes it to the writer 
	 * 
	 * @param object the object to encode
	 * @param writer the writer to write the string to
	 * @throws java.io.IOException
	 */
	public void writeTo(Object object, Writer writer) throws IOException;
}
