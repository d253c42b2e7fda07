package html2;

import java.util.Vector;

/**
 * HtmlPage calls onResourceRequest for followed links and for values not yet cached, such as
 * images.
 */
public interface PageListener {
	
	/**
	 * Request a resource for the given page.
	 *
	 * @param page who made the request
	 * @param priority the resource priority
	 * @param file a file to retrieve
	 * @param method the request method
	 * @param form form data to submit, or null
	 */
	public void onResourceRequest(HtmlPage page, int priority, String file, int method, byte form[]);

	/**
	 * Notify the listener that the selected values of an input element
	 * have changed.
	 * 
	 * @param input
	 * @param values
	 * @param multiSelect
	 */
	public void onElementsChanged(InputElement input, Vector values, int multiSelect);
}
