/*
 * Maps imported rows to JSON objects. The first row is the header, from which
 * XMLReaderUtil.getColumn and the XML file at configpath give the field list, and each later row
 * becomes one object.
 */
package impexp.importfile;

import com.telvalia.util.XMLReaderUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HibernateConfigAnaly implements IDataAnaly {

	// xml配置文件路径
	private String configpath;

	@Override
	public JSONArray analy(List<String[]> data) {
		JSONArray result = new JSONArray();
		XMLReaderUtil read = new XMLReaderUtil();
		// data must contain at least the header row, or get(0) throws.
		Object field[] = read.getColumn(configpath, data.get(0));
		//根据字段进行数据解析：每行依次取
		for (int i = 1; i < data.size(); i++) {
			JSONObject temp= new JSONObject();
			int dataIndex = 0;
			for (int j = 0; j < field.length; j++) {
				// A JSONObject field groups child names that take consecutive cells, and dataIndex
				// shifts later fields past the extra cells. Fields [a, {g:[x,y]}, b] on row
				// [1,2,3,4] give a=1, g={x:2,y:3}, b=4.
				if (field[j] instanceof JSONObject) {
					JSONObject children = (JSONObject)field[j];
					for (String s : children.keySet()) {
						JSONObject childrenjson = new JSONObject();
						if (children.get(s) instanceof Object[]) {
							Object[] obj = (Object[])children.get(s);
							for (int z = 0;z < obj.length; z++) {
								childrenjson.put(obj[z].toString(), data.get(i)[j + dataIndex]);
								if (z != obj.length -1) {
									dataIndex++;
								}
							}
						}
						temp.put(s, childrenjson);
					}
				} else {
					temp.put(field[j].toString(), data.get(i)[j + dataIndex]);
				}
			}
			result.put(temp);
		}
		return result;
	}

	public String getConfigpath()
	{
		return configpath;
	}

	public void setConfigpath(String configpath)
	{
		this.configpath=configpath;
	}
}
