/*
 * Exports query results to .xlsx files in the excel folder under the web root and returns a JSON
 * array of objects holding each filename. With no templates configured, one file is built whose
 * headers come from the body's field entry or an XML mapping file. Otherwise each key of map names
 * both a template and an output file and maps to a SQL name. export runs the SQL text from
 * SqlServer and hands the result set to a writer, which pages rows into sheets through ExcelUtil.
 */
package impexp.exportfile;

import com.telvalia.sql.SqlServer;
import com.telvalia.util.ExcelUtil;
import com.telvalia.util.XMLReaderUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

public class ExportExport implements IExportFile{
	// 模版
	private Map<String,String> map = new HashMap <> ();
	// sql
	private String sqlname;

	//数据源
	@Autowired
	private DataSource dataSource;


	/**
	 * A sheet is flushed when the row counter, which starts at 1, reaches this value, so each
	 * sheet holds at most 10000 data rows.
	 */
	private static final int MAX_ROWS_PER_SHEET = 10001;

	/**
	 * This request body is applied to every template after the first in hasTemplate; it has no
	 * total or field part.
	 */
	private static final String defaultCondition = "{data: {orderitem: 'id',condition: '1=1'}}";

	public Map<String, String> getMap()
	{
		return map;
	}

	public void setMap(Map<String, String> map)
	{
		this.map=map;
	}

	public String getSqlname()
	{
		return sqlname;
	}

	public void setSqlname(String sqlname)
	{
		this.sqlname=sqlname;
	}


	/**
	 * An empty template map gives one header-based file named from the body's templateName;
	 * otherwise one file is exported per template.
	 */
	@Override
	public JSONArray exportFile(String condition) throws Exception {
		Set<String> templateNames = map.keySet();
		return templateNames.size() == 0 ? noTemplate(condition) : hasTemplate(templateNames, condition);
	}

	private JSONArray noTemplate(String condition) throws Exception {
		JSONArray result = new JSONArray();
		JSONObject json = new JSONObject();
		long tick = System.currentTimeMillis();
		// The body must carry templateName, which becomes the file name with .xlsx appended; no
		// template file is used, so headers come from the body's field entry.
		String filepath = getFilePath(new JSONObject(condition).getString("templateName") + ".xlsx");
		json.put("filename", filepath);
		result.put(json);
		export(sqlname,condition,null, filepath);
		tick = System.currentTimeMillis() - tick;
		System.out.println("进行Excel导出耗时：" + tick / 1000.0 + "秒");
		System.out.println("文件名：" + result);
		return result;
	}

	private JSONArray hasTemplate(Set<String> templateNames, String condition) throws Exception {
		JSONArray result = new JSONArray();
		int i = 0;
		for (String template : templateNames) {
			String sqlName = map.get(template);
			String filepath = getFilePath(template);
			JSONObject json = new JSONObject();
			json.put("filename", filepath);
			result.put(json);
			template = "excel/" + template;
			long tick = System.currentTimeMillis();
			// Only the first key in the map's iteration order receives the caller's condition; the
			// rest use defaultCondition.
			if (i == 0) {
				export(sqlName, condition, template, filepath);
			} else {
				export(sqlName, defaultCondition, template, filepath);
			}
			tick = System.currentTimeMillis() - tick;
			System.out.println("进行Excel导出耗时：" + tick / 1000.0 + "秒");
			System.out.println("文件名：" + result);
			i++;
		}
		return result;
	}

	/**
	 * Builds the path as root/excel/name, where root is the part of the sql.xml resource path
	 * before WEB-INF; a null name gets a random UUID file name.
	 */
	private String getFilePath(String name) {
		String excelFileName = name == null ? UUID.randomUUID() + ".xlsx" : name;
		String path = ExcelUtil.class.getClassLoader().getResource("sql.xml").getPath();
		String rootPath = path.split("WEB-INF")[0];
		String filePath = rootPath + "excel/" + excelFileName;
		checkInsideFolder(rootPath + "excel/", filePath);
		return filePath;
	}

	/**
	 * Both paths are resolved canonically, and the file must lie strictly inside folder. A name
	 * such as ../a.xlsx that resolves above excel/ raises IllegalArgumentException, and so does an
	 * IOException during resolution.
	 */
	private static void checkInsideFolder(String folder, String file) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(file).getCanonicalPath();
			if (!target.startsWith(base + File.separator)) {
				throw new IllegalArgumentException("非法的文件名：" + file);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The body needs a data object and may carry total. The SQL text comes from SqlServer for the
	 * named statement and runs on a connection from dataSource. The result set, statement and
	 * connection are closed in finally even if writing fails.
	 */
	private void export(String name,String body, String templateName, String filePath) throws Exception {
		JSONObject joParam = new JSONObject(body);
		//找出要合计的列数
		String[][] footer = null;
		if (joParam.has("total")) {
			JSONArray totals = joParam.getJSONArray("total");
			footer = getFooter(totals);
		}

		JSONObject joVariable = joParam.getJSONObject("data");

		SqlServer sqlServer = new SqlServer();
		String sql = sqlServer.call(name, joVariable);

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;

		try {

			connection = dataSource.getConnection();

			preparedStatement = connection.prepareStatement(sql);

			rs = preparedStatement.executeQuery();

			rs.setFetchSize(MAX_ROWS_PER_SHEET);
			if (templateName == null) {
				exportWithHeader(filePath, joParam, sql, rs, footer);

			} else {
				exportWithTemplate(templateName, sql, filePath, rs, footer);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (preparedStatement != null) {
				preparedStatement.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Turns each total object into a row of strings ordered by its integer keys; the keys only set
	 * the order. For {"3":"Sum","1":null} the sorted keys are 1 and 3, giving [null, "Sum"]. A key
	 * that is not an integer makes parseInt throw.
	 */
	private String[][] getFooter(JSONArray totals) {
		int n = totals.length();
		String[][] footer = new String[n][];
		for (int i = 0; i < n; i++) {
			JSONObject jo = totals.getJSONObject(i);
			String[] names = JSONObject.getNames(jo);
			Arrays.sort(names, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return Integer.parseInt(o1) - Integer.parseInt(o2);
				}
			});
			footer[i] = new String[names.length];
			for (int j = 0; j < names.length; j++) {
				if (jo.isNull(names[j])) {
					footer[i][j] = null;
				} else {
					footer[i][j] = jo.get(names[j]) + "";
				}
			}
		}
		return footer;
	}

	/**
	 * Copies every column of every row by index and passes a null header to writeToSheet.
	 */
	private void exportWithTemplate(String templateName, String sql, String filePath, ResultSet rs, String[][] footer) throws Exception {
		ExcelUtil eu = new ExcelUtil();
		eu.createBook(templateName, filePath);

		int nCol = rs.getMetaData().getColumnCount();

		int n = 1;
		List<List<Object>> rows = new ArrayList<>();
		while (rs.next()) { // 如果记录超过MAX_ROWS_PER_SHEET，换下sheet
			// After 10000 rows n is 10001, so the next row first flushes the 10000 buffered rows
			// into a new sheet and n restarts at 1.
			if (n % MAX_ROWS_PER_SHEET == 0) {
				eu.createSheet(); // 将本sheet数据写入
				n = 1;
				eu.writeToSheet(rows, null, footer);
				rows = new ArrayList<>();
			}
			List<Object> fieldList = new ArrayList<>();

			for (int i = 1; i <= nCol; i++) {
				fieldList.add(rs.getObject(i));
			}

			rows.add(fieldList);
			n++;
		}
		// n > 1 means rows remain unwritten; an empty result set creates no sheet before saveBook.
		if (n > 1) {
			eu.createSheet();
			eu.writeToSheet(rows, null, footer);
		}
		eu.saveBook();
	}

	private void exportWithHeader(String filePath, JSONObject joParam, String sql, ResultSet rs, String[][] footer) throws Exception, SQLException {
		// 1，生成标题
		// 2，生成内容
		boolean fromHbm = false;
		JSONObject joField = joParam.getJSONObject("field");
		Map<String, String> colsMap = new LinkedHashMap<>();
		// With xmlPath the columns come from the XML mapping, with id first. Otherwise the keys of
		// field are database column names and its values are header labels, in keySet order.
		if (joField.has("xmlPath")) {
			findOutHeaders(joField.getString("xmlPath"), sql, colsMap);
			fromHbm = true;
		} else {
			findOutHeaders(joField, colsMap);
		}
		// 获取标题
		String[] header = colsMap.values().toArray(new String[colsMap.size()]);
		// 获取数据库列字段名称
		String[] cols = colsMap.keySet().toArray(new String[colsMap.size()]);
		// 生成excel
		ExcelUtil eu = new ExcelUtil();
		eu.createBook(null, filePath);

		int n = 1;
		List<List<Object>> rows = new ArrayList<>();
		while (rs.next()) { // 如果记录超过MAX_ROWS_PER_SHEET，换下sheet
			if (n % MAX_ROWS_PER_SHEET == 0) {
				eu.createSheet(); // 将本sheet数据写入
				n = 1;
				eu.writeToSheet(rows, header, footer);
				rows = new ArrayList<>();
			}
			List<Object> fieldList = new ArrayList<>();
			// In the XML case cols[0] is id, so id is read here and the loop starts at index 1 to
			// keep values aligned with header.
			if (fromHbm) {
				fieldList.add(rs.getObject("id"));
			}

			for (int i = fromHbm ? 1 : 0; i < colsMap.size(); i++) {
				fieldList.add(rs.getObject(cols[i]));
			}

			rows.add(fieldList);
			n++;
		}
		if (n > 1) {
			eu.createSheet();
			eu.writeToSheet(rows, header, footer);
		}
		eu.saveBook();
	}

	// 从传入的字段配置中获取
	private void findOutHeaders(JSONObject joField, Map<String, String> headers) {
		Iterator<String> it = joField.keySet().iterator();
		while (it.hasNext()) {
			String col = it.next();
			headers.put(col, joField.getString(col));
		}
	}

	// 从hbm文件中获取
	private void findOutHeaders(String hbmFile, String sql, Map<String, String> headers) {

		// id is put first with its own label; an id key among the mapping comments would only
		// replace that label, since LinkedHashMap keeps the original position.
		LinkedHashMap<Object, Object> comment = new XMLReaderUtil().getCommont(hbmFile);
		headers.put("id", "编号");

		Iterator<Object> it = comment.keySet().iterator();
		while (it.hasNext()) {
			String col = (String) it.next();
			headers.put(col, comment.get(col) + "");
		}
	}
}
