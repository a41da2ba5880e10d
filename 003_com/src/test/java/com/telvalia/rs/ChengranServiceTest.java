/*
 * Exercises the /rs/image endpoints of the spring-003 host over HTTP against an in-memory H2
 * database, with one t_user row as the known checker. savefile stores a posted body as a blob row
 * in the named entity table, importExcel reads an uploaded workbook whose first row is HEADER into
 * t_userfiles and t_meterfiles, and file/{name} streams a file listed in t_files as an attachment.
 * An import either saves every row or, on a bad row, saves nothing and answers code 500 with a
 * message naming that row.
 */
package com.telvalia.rs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvalia.host.Host;
import com.telvalia.sql.SqlServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.sql.DataSource;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ChengranServiceTest {

	private static Host host;
	private static SqlServer sql;

	/**
	 * The 26 column titles importExcel expects in its header row, in order; row() fills cells in
	 * the same order.
	 */
	private static final String[] HEADER = {"所属分公司", "用户编号", "用户名", "电话", "小区", "楼号", "单元", "楼层", "房号", "地址", "安检状态",
			"建档时间", "安检时间", "安检负责人", "用户类型", "档案状态", "卡号", "表号", "表品牌", "表计量类型", "表径", "基表读数", "剩余气量", "总用气量",
			"累积购气量", "备注"};

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("db.url", "jdbc:h2:mem:chengran003;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		host = Host.start("spring-003.xml", 0);
		sql = host.context.getBean(SqlServer.class);
		sql.runSQL("insert into t_user (name, f_name) values ('王安检', 'g1')");
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	private static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static URI uri(String path) {
		return URI.create("http://127.0.0.1:" + host.port() + path);
	}

	/**
	 * Every cell is text; the user id also builds card K<id> and meter M<id>, and the two date
	 * cells use different layouts, unpadded year-month-day and month/day/year.
	 */
	private static String[] row(String userinfoId, String checker, String diameter) {
		return new String[] {"城区分公司", userinfoId, "张三", "13800000000", "阳光小区", "3", "2", "5", "502", "阳光小区3-2-502", "入户",
				"2026-1-5", "12/1/2026", checker, "居民", "正常", "K" + userinfoId, "M" + userinfoId, "金卡", "膜式表", diameter, "120", "30",
				"500", "800", "新装"};
	}

	// 以 multipart 上传一个工作表
	private static JSONObject importSheet(String[]... rows) throws Exception {
		// A hand-built multipart body with boundary b0 and a single file part; the workbook bytes
		// go between the part header and the closing boundary.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"users.xlsx\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			XSSFSheet sheet = book.createSheet();
			for (int i = 0; i < rows.length; i++) {
				XSSFRow row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			book.write(body);
		}
		body.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		return new JSONObject(new String(send(HttpRequest.newBuilder(uri("/rs/image/importExcel"))
				.header("Content-Type", "multipart/form-data; boundary=b0")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))).body(), "UTF-8"));
	}

	@Test
	public void saveFileAsEntityRow() throws Exception {
		byte[] bytes = {1, 2, 3, 0, (byte) 200};
		// File name, blob id and target entity travel as query parameters, the content as the raw
		// request body.
		assertEquals(200, send(HttpRequest.newBuilder(uri("/rs/image/savefile?FileName=a.png&BlobId=B1&EntityName=t_blob"))
				.header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(bytes))).statusCode());
		JdbcTemplate jdbc = new JdbcTemplate(host.context.getBean(DataSource.class));
		assertArrayEquals(bytes, jdbc.queryForObject("select blob from t_blob where id = 'B1'", byte[].class));
		assertEquals("a.png", jdbc.queryForObject("select filename from t_blob where id = 'B1'", String.class));
		// 保存失败时报500
		assertEquals(500, send(HttpRequest.newBuilder(uri("/rs/image/savefile?FileName=a.png&BlobId=B2&EntityName=t_nosuch"))
				.header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(bytes))).statusCode());
	}

	@Test
	public void importExcel() throws Exception {
		// The checker name is resolved against t_user, both date layouts are stored as zero-padded
		// ISO dates, and each meter row points at its userfile id.
		assertEquals("{\"code\":200}", importSheet(HEADER, row("U1", "王安检", "G4"), row("U2", "王安检", "G2.5")).toString());
		JSONArray files = sql.query("select * from t_userfiles where f_userinfoid in ('U1', 'U2') order by f_userinfoid");
		assertEquals(2, files.length());
		assertEquals("2026-01-05", files.getJSONObject(0).getString("f_archive_date"));
		assertEquals("2026-12-01", files.getJSONObject(0).getString("f_last_check_date"));
		assertEquals(sql.query("select id from t_user").getJSONObject(0).getInt("id") + "", files.getJSONObject(0).getString("f_checker_id"));
		JSONObject meter = sql.query("select * from t_meterfiles where f_userinfoid = 'U1'").getJSONObject(0);
		assertEquals(files.getJSONObject(0).getString("id"), meter.getString("f_userfile_id"));
		// 基表读数 120 lands in f_meter_reading and 累积购气量 800 in f_meter_accumulation.
		assertEquals(120, meter.getInt("f_meter_reading"));
		assertEquals("800", meter.getString("f_meter_accumulation"));

		// 坏行：整张表回滚，返回该行的原因
		JSONObject bad = importSheet(HEADER, row("U3", "王安检", "G4"), row("U4", "王安检", "G3"));
		assertEquals(500, bad.getInt("code"));
		// Row numbers count data rows from 1, so U4, the second row, is reported; G3 is not an
		// allowed diameter.
		assertEquals("第2行表径必须为G1.6、G2.5 G4 G6  G10  G16  G25 ", bad.getString("result"));
		// No t_user row has that checker name.
		assertEquals("第1行找不到安检员李四", importSheet(HEADER, row("U5", "李四", "G4")).getString("result"));
		// U1 was saved by the first import.
		assertEquals("第1行用户编号重复", importSheet(HEADER, row("U1", "王安检", "G4")).getString("result"));
		// A one-column header row is rejected as a wrong file format.
		assertEquals("请检查导入文件格式是否正确", importSheet(new String[] {"用户编号"}, row("U6", "王安检", "G4")).getString("result"));
		// U3 was valid but is absent too, since a failing sheet saves none of its rows.
		assertEquals(0, sql.query("select * from t_userfiles where f_userinfoid in ('U3', 'U4', 'U5', 'U6')").length());
		// t_meterfiles still holds only the first import's two rows.
		assertEquals(2, sql.query("select * from t_meterfiles").length());
	}

	@Test
	public void downloadFile() throws Exception {
		File file = File.createTempFile("manual", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "安检手册".getBytes("UTF-8"));
		// t_files maps a download name to a path on disk.
		sql.runSQL("insert into t_files (f_filename, f_downloadpath) values ('manual', '" + file.getPath() + "')");
		HttpResponse<byte[]> response = send(HttpRequest.newBuilder(uri("/rs/image/file/manual")));
		assertEquals("安检手册", new String(response.body(), "UTF-8"));
		assertTrue(response.headers().firstValue("Content-Disposition").get().startsWith("attachment;filename="));
		// An unknown name answers with an empty body.
		assertEquals(0, send(HttpRequest.newBuilder(uri("/rs/image/file/none"))).body().length);
	}
}
