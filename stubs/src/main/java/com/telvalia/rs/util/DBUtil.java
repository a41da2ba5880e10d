package com.telvalia.rs.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 平台替身：取宿主数据库的JDBC连接（数据源由宿主设置）
 */
public class DBUtil {

	public static DataSource dataSource;

	public void setDataSource(DataSource dataSource) {
		DBUtil.dataSource = dataSource;
	}

	public static Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
}
