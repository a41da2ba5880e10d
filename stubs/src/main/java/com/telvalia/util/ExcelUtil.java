package com.telvalia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 平台替身：用 POI 写 Excel。有模版时先用模版的工作表，数据接在模版已有的行之后
 */
public class ExcelUtil {

	private Workbook book;

	private Sheet sheet;

	private String filePath;

	public void createBook(String template, String filePath) throws IOException {
		this.filePath = filePath;
		book = template == null ? new XSSFWorkbook() : new XSSFWorkbook(ResourceHelper.getStream(template));
	}

	public void createSheet() {
		int next = sheet == null ? 0 : book.getSheetIndex(sheet) + 1;
		sheet = next < book.getNumberOfSheets() ? book.getSheetAt(next) : book.createSheet();
	}

	// 标题行（有时），数据行，再逐行写合计
	public void writeToSheet(List<List<Object>> rows, String[] header, String[][] footer) {
		int n = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
		if (header != null) {
			writeRow(n++, Arrays.asList((Object[]) header));
		}
		for (List<Object> row : rows) {
			writeRow(n++, row);
		}
		if (footer != null) {
			for (String[] row : footer) {
				writeRow(n++, Arrays.asList((Object[]) row));
			}
		}
	}

	private void writeRow(int index, List<?> values) {
		Row row = sheet.createRow(index);
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (value instanceof Number) {
				row.createCell(i).setCellValue(((Number) value).doubleValue());
			} else if (value != null) {
				row.createCell(i).setCellValue(value.toString());
			}
		}
	}

	public void saveBook() throws IOException {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			book.write(out);
		}
		book.close();
	}
}
