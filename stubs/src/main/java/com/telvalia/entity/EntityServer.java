package com.telvalia.entity;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;

/**
 * 平台替身：实体保存。只写表中存在的列（名称不分大小写），无 id 插入，有 id 更新，返回 {"id":"<id>"}
 */
public class EntityServer {

	@Autowired
	private DataSource dataSource;

	public String partialSave(String entity, String data) {
		return partialSave(entity, new JSONObject(data));
	}

	public String partialSave(String entity, JSONObject data) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		List<String> cols = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		Object id = null;
		for (String col : jdbc.queryForRowSet("select * from " + entity + " where 1=0").getMetaData().getColumnNames()) {
			for (String key : data.keySet()) {
				if (key.equalsIgnoreCase(col)) {
					Object value = data.isNull(key) ? null : data.get(key);
					value = value instanceof JSONObject || value instanceof org.json.JSONArray ? value.toString() : value;
					if ("id".equalsIgnoreCase(col)) {
						id = value;
					} else {
						cols.add(col);
						values.add(value);
					}
				}
			}
		}
		if (id != null) {
			values.add(id);
			jdbc.update("update " + entity + " set " + String.join("=?, ", cols) + "=? where id=?", values.toArray());
			return new JSONObject().put("id", id + "").toString();
		}
		String sql = "insert into " + entity + " (" + String.join(", ", cols) + ") values ("
				+ String.join(", ", Collections.nCopies(cols.size(), "?")) + ")";
		GeneratedKeyHolder keys = new GeneratedKeyHolder();
		jdbc.update(con -> {
			PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			return ps;
		}, keys);
		return new JSONObject().put("id", keys.getKeyList().get(0).values().iterator().next() + "").toString();
	}
}
