package com.telvalia.sql;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 平台替身：命名SQL服务。类路径上每个 sql.xml 把别名映射到一个 .sql 文件（相对 sql.xml 所在目录），
 * SQL 中的 {key} 用参数的值替换。
 */
public class SqlServer {

	private static Logger log = Logger.getLogger(SqlServer.class);

	private static final Pattern PARAM = Pattern.compile("\\{(\\w+)\\}");

	private static Map<String, String> sqls;

	@Autowired
	private DataSource dataSource;

	// 取得替换参数后的命名SQL，不需要数据库
	public String call(String name, JSONObject params) throws Exception {
		String sql = named().get(name);
		if (sql == null) {
			throw new IllegalArgumentException("找不到命名SQL：" + name);
		}
		Matcher m = PARAM.matcher(sql);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String value = params != null && params.has(m.group(1)) ? params.get(m.group(1)).toString() : m.group();
			m.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		m.appendTail(result);
		return result.toString();
	}

	public JSONArray query(String name, JSONObject params) throws Exception {
		return query(call(name, params));
	}

	public JSONArray query(String sql) {
		log.debug("执行查询：" + sql);
		JSONArray rows = new JSONArray();
		for (Map<String, Object> row : new JdbcTemplate(dataSource).queryForList(sql)) {
			rows.put(new JSONObject(row));
		}
		return rows;
	}

	public void runSQL(String sql) {
		log.debug("执行SQL：" + sql);
		new JdbcTemplate(dataSource).execute(sql);
	}

	private static synchronized Map<String, String> named() throws Exception {
		if (sqls == null) {
			Map<String, String> found = new HashMap<>();
			Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("sql.xml");
			while (files.hasMoreElements()) {
				URL file = files.nextElement();
				try (InputStream in = file.openStream()) {
					NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("sql");
					for (int i = 0; i < list.getLength(); i++) {
						Element e = (Element) list.item(i);
						try (InputStream text = new URL(file, e.getAttribute("path")).openStream()) {
							found.putIfAbsent(e.getAttribute("alias"), new String(text.readAllBytes(), StandardCharsets.UTF_8));
						}
					}
				}
			}
			sqls = found;
		}
		return sqls;
	}
}
