/*
 * Export contract: takes a request body string and returns a JSON array.
 */
package impexp.exportfile;

import org.json.JSONArray;

public interface IExportFile {
	JSONArray exportFile(String body) throws Exception;
}
