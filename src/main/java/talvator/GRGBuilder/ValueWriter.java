package talvator.GRGBuilder;

/**
 * Writer of named values.
 */
public interface ValueWriter {

	/**
	 * Add a value under the given name.
	 * 
	 * @param name
	 *            the name of the value
	 * 
	 * @param value
	 *            the value to add
	 * @throws WriteException
	 *             if the value cannot be written
	 */
	void putEntry(PdfName name,
			PdfOutput value) throws WriteException;

	/**
	 * Set the name to use.
	 * 
	 * @param name
	 *            the name to use
	 */
	void setName(String name);

	/**
	 * Write to the given output.
	 * 
	 * @param output
	 *            the output to write
	 */
	void writeTo(PdfOutput output);
}
