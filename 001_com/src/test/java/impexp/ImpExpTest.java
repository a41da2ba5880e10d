/*
 * Drives the export and import beans of the spring-001 host against an in-memory H2 database
 * seeded with three t_userinfo rows and two t_userfiles rows. Export beans take a lenient JSON
 * request string, write .xlsx files and answer with a JSON array holding one filename per file;
 * read reopens a file with Apache POI and flattens its first sheet for comparison. The import bean
 * turns a header row plus data rows into JSON objects by matching header text to the mapping's
 * column comments.
 */
package impexp;

import static org.junit.Assert.assertEquals;

import com.telvalia.host.Host;
import com.telvalia.sql.SqlServer;

import impexp.exportfile.IExportFile;
import impexp.importfile.IDataAnaly;

import java.io.FileInputStream;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ImpExpTest {

	private static Host host;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("db.url", "jdbc:h2:mem:impexp001;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		host = Host.start("spring-001.xml", 0);
		SqlServer sql = host.context.getBean(SqlServer.class);
		sql.runSQL("insert into t_userinfo (f_userinfo_code, f_user_name, f_user_phone, f_address) values "
				+ "('U001', '张三', '138', '人民路1号'), ('U002', '李四', '139', '人民路2号'), ('U003', '张五', '137', '人民路3号')");
		sql.runSQL("insert into t_userfiles (f_userinfo_id, f_meter_no, f_meter_brand) values (1, 'M01', '金卡'), (2, 'M02', '先锋')");
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	// 读出一个工作表，每行一个字符串
	private static String[] read(JSONArray answer, int index) throws Exception {
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(answer.getJSONObject(index).getString("filename")))) {
			Sheet sheet = book.getSheetAt(0);
			// Rows are placed by row number, so a row missing from the sheet stays null in the
			// array.
			String[] rows = new String[sheet.getLastRowNum() + 1];
			for (Row row : sheet) {
				StringBuilder sb = new StringBuilder();
				// Each defined cell is formatted and followed by '|', so a footer row with only
				// column 0 set reads 制表|.
				row.forEach(cell -> sb.append(new DataFormatter().formatCellValue(cell)).append('|'));
				rows[row.getRowNum()] = sb.toString();
			}
			return rows;
		}
	}

	@Test
	public void exportWithFieldsAndFooter() throws Exception {
		IExportFile export = (IExportFile) host.context.getBean("exportUserInfo");
		// field maps column names to headers in output order; total lists footer rows keyed by
		// column index, and a null entry leaves that cell out.
		JSONArray answer = export.exportFile("{templateName: '用户档案', data: {condition: '1=1', orderitem: 'id'},"
				+ " field: {f_userinfo_code: '用户编号', f_user_name: '用户名'}, total: [{'0': '合计', '1': '3户'}, {'1': null, '0': '制表'}]}");
		assertEquals(1, answer.length());
		assertEquals(true, answer.getJSONObject(0).getString("filename").endsWith("/excel/用户档案.xlsx"));
		assertEquals(Arrays.asList("用户编号|用户名|", "U001|张三|", "U002|李四|", "U003|张五|", "合计|3户|", "制表|"), Arrays.asList(read(answer, 0)));
	}

	@Test
	public void exportWithHeadersFromMapping() throws Exception {
		IExportFile export = (IExportFile) host.context.getBean("exportUserInfo");
		// With xmlPath the headers come from the t_userinfo mapping, id column included; condition
		// is a SQL filter and orderitem the sort, so only ids 1 and 3 match the like pattern.
		JSONArray answer = export.exportFile("{templateName: '档案', data: {condition: \"f_user_name like '张%'\", orderitem: 'id'},"
				+ " field: {xmlPath: 'hbm/t_userinfo.hbm.xml'}}");
		assertEquals(Arrays.asList("编号|用户编号|用户名|电话|地址|", "1|U001|张三|138|人民路1号|", "3|U003|张五|137|人民路3号|"), Arrays.asList(read(answer, 0)));
	}

	@Test
	public void exportWithTwoTemplates() throws Exception {
		IExportFile export = (IExportFile) host.context.getBean("exportUserTemplates");
		// Each sheet here starts with a title row before its headers, and 'id desc' puts id 3
		// ahead of id 1 on the first sheet.
		JSONArray answer = export.exportFile("{data: {condition: \"f_user_name like '张%'\", orderitem: 'id desc'}}");
		assertEquals(2, answer.length());
		// 第一个模版用请求的条件，其余用默认条件
		assertEquals(Arrays.asList("用户档案|", "编号|用户编号|用户名|电话|地址|", "3|U003|张五|137|人民路3号|", "1|U001|张三|138|人民路1号|"),
				Arrays.asList(read(answer, 0)));
		// The second sheet lists both t_userfiles rows with the userinfo foreign id shown as
		// stored.
		assertEquals(Arrays.asList("用户表具|", "编号|用户档案|表号|表品牌|", "1|1|M01|金卡|", "2|2|M02|先锋|"), Arrays.asList(read(answer, 1)));
	}

	@Test
	public void importRowsByMappingComments() {
		IDataAnaly analy = (IDataAnaly) host.context.getBean("importUserInfo");
		// 表号 and 表品牌 sit between parent columns, so columns are matched by header text, not by
		// position.
		JSONArray rows = analy.analy(Arrays.asList(new String[] {"用户编号", "表号", "表品牌", "用户名", "地址"},
				new String[] {"U101", "M11", "金卡", "王五", "北大街"}, new String[] {"U102", "M12", "先锋", "赵六", "南大街"}));
		// The header row yields no object, so two data rows give two.
		assertEquals(2, rows.length());
		JSONObject first = rows.getJSONObject(0);
		assertEquals("U101", first.getString("f_userinfo_code"));
		assertEquals("王五", first.getString("f_user_name"));
		assertEquals("北大街", first.getString("f_address"));
		// 连续的子表列合为一个子对象
		assertEquals("M11", first.getJSONObject("userfiles").getString("f_meter_no"));
		assertEquals("金卡", first.getJSONObject("userfiles").getString("f_meter_brand"));
		assertEquals("赵六", rows.getJSONObject(1).getString("f_user_name"));
		assertEquals("先锋", rows.getJSONObject(1).getJSONObject("userfiles").getString("f_meter_brand"));
	}
}
