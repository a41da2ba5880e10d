/*
 * Contract that turns rows of string cells into a JSON array.
 */
package impexp.importfile;

import java.util.List;

import org.json.JSONArray;

public interface IDataAnaly {
	// 读取解析后的数据
	JSONArray analy(List<String[]> data);
}
