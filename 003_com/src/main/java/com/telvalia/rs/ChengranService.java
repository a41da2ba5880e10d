/*
 * Serves HTTP endpoints under "image" for three jobs: saving an uploaded byte array as a blob in a
 * Hibernate entity the caller names, importing user and meter records from the first sheet of an
 * uploaded spreadsheet, and streaming a stored file found by its name. An import runs importExcel,
 * then readSheet, then importARow once per row, with trimAllCols, isNullOrEmpty and formatDate
 * checking and normalizing cell text. The first row that fails stops the import, and importExcel
 * then rolls back the transaction it opened, which undoes rows already saved. The static maps are
 * read-only lists of allowed column values.
 */
package com.telvalia.rs;

import com.telvalia.sql.SqlServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Path("image")
@Scope("prototype")
@Component
@Transactional
public class ChengranService {

    /**
     * Used only by getimage, to run a raw SQL query whose rows come back as a JSON array.
     */
    @Autowired
    private SqlServer sqlServer;

    static Logger log = Logger.getLogger(ChengranService.class);

    /**
     * Keys equal values and only containsKey is ever called, so each map acts as a set of accepted
     * cell texts. They are filled once in the static block and only read afterwards.
     */
    static Map<String, String> f_state_map = new HashMap<String, String>();
    static Map<String, String> f_last_check_state_map = new HashMap<String, String>();
    static Map<String, String> f_user_type_map = new HashMap<String, String>();

    static Map<String, String> f_meter_diameter_map = new HashMap<String, String>();
    static Map<String, String> f_meter_measurement_map = new HashMap<String, String>();

    static {
        // Column 10 must match one of these three texts exactly, after trimming.
        f_last_check_state_map.put("入户", "入户");
        f_last_check_state_map.put("到访不遇", "到访不遇");

        f_last_check_state_map.put("拒检", "拒检");

        f_state_map.put("正常", "正常");
        f_state_map.put("注销", "注销");
        f_state_map.put("点火", "点火");

        f_user_type_map.put("居民", "居民");
        f_user_type_map.put("商业", "商业");

        // The match is exact and case-sensitive, so "g4" or "G 4" in column 20 rejects the row.
        f_meter_diameter_map.put("G1.6", "G1.6");
        f_meter_diameter_map.put("G2.5", "G2.5");
        f_meter_diameter_map.put("G4", "G4");
        f_meter_diameter_map.put("G6", "G6");
        f_meter_diameter_map.put("G16", "G16");
        f_meter_diameter_map.put("G25", "G25");
        f_meter_diameter_map.put("G10", "G10");

        f_meter_measurement_map.put("流量计", "流量计");
        f_meter_measurement_map.put("膜式表", "膜式表");
    }

    /**
     * getCurrentSession on this factory returns the session bound to the running transaction, so
     * every method here shares it.
     */
    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Stores the raw request body as a blob in the entity named by EntityName, with the id from
     * BlobId and the given file name, using Hibernate's map-based entity mode. The flush forces
     * the write inside the try block, so a database failure becomes HTTP 500 here. An empty string
     * means success.
     */
    @SuppressWarnings("unchecked")
    @Path("savefile")
    @POST
    public String savefile(byte[] file, @QueryParam("FileName") String filename,
                           @QueryParam("BlobId") String blob_id, @QueryParam("EntityName") String EntityName) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // 文件保存到数据库
            map.put("filename", filename);
            map.put("id", blob_id);
            Session session = sessionFactory.getCurrentSession();
            // The LobCreator wraps the byte array in a Blob tied to this session.
            map.put("blob", Hibernate.getLobCreator(session).createBlob(file));

            // The entity type comes from the EntityName parameter, and the "id" key carries BlobId
            // for Hibernate's insert-or-update choice.
            session.saveOrUpdate(EntityName, map);
            session.flush();
            return "";
        } catch (Exception e) {
            throw new WebApplicationException(500);
        }
    }

    /*
     *
     * 导入excel 成功返回code 200，不成功返回code 500及失败原因，并回滚数据库事务
     */
    @POST
    @Path("importExcel")
    @Consumes("multipart/form-data")
    @Transactional(Transactional.TxType.NEVER)
    public String importExcel(@FormDataParam("file") InputStream is, @FormDataParam("file") FormDataContentDisposition fileDisposition) {
        // code starts as 500, so every early return reports failure, and only the full-success
        // path returns code 200. Because of TxType.NEVER, the method opens and closes its own
        // transaction on the current session.
        try {
            //将导入结果返回给调用者。
            JSONObject jo = new JSONObject();
            jo.put("code", 500);
            Workbook wb = getWorkBook(is);
            // getWorkBook returns null for any stream it cannot parse as a workbook.
            if (wb == null) {
                jo.put("result", "打开导入文件错误，请检查文件格式是否正确");
                return jo.toString();
            }

            //设置事务
            Session session = sessionFactory.getCurrentSession();
            // The transaction starts only after the workbook has been parsed, so a file that
            // cannot be opened leaves nothing to roll back.
            session.beginTransaction();
            //读单元表
            String result = readSheet(wb, 0);
            // readSheet returns null when the header check fails, a non-empty message when a row
            // fails, and an empty string when every row succeeds.
            if (result == null) {
                jo.put("result", "请检查导入文件格式是否正确");
                session.getTransaction().rollback();
                return jo.toString();
            }
            if (result.length() > 0) {
                jo.put("result", result);
                session.getTransaction().rollback();
                return jo.toString();
            }
            session.getTransaction().commit();
            return "{\"code\":200}";
        } catch (JSONException e) {
            return "{\"code\":500, \"result\":\"未知错误，请联系管理员。\"}";

        }

    }

    /**
     * The header row must begin with 所属分公司 and hold 备注 exactly 25 cells later, which fixes the
     * layout at 26 columns starting wherever the first cell sits.
     */
    private String readSheet(Workbook wb, int sheetNo) {
        // 获得sheet
        Sheet sheet = wb.getSheetAt(sheetNo);
        int firstRowNum = sheet.getFirstRowNum();
        int lastRowNum = sheet.getLastRowNum();
        Row row = sheet.getRow(firstRowNum);
        if (row == null)
            return null;
        int firstCell = row.getFirstCellNum();
        // The range is inclusive, so a header at cells 0 to 25 gives 26 columns, matching the
        // 26-slot line array.
        int lastCell = firstCell + 25;

        // A missing cell, where getCell returns null, or a non-text cell throws here and is
        // reported as a bad header.
        try {
            String s = row.getCell(firstCell).getStringCellValue(); // 所属分公司
            if (!s.equals("所属分公司"))
                return null;
            s = row.getCell(lastCell).getStringCellValue(); // 备注
            if (!s.equals("备注"))
                return null;
        } catch (Exception ex) {
            return null;
        }

        // Maps each checker name to its user id for the whole sheet, so each distinct name is
        // queried at most once.
        HashMap<String, String> hm = new HashMap<String, String>();

        // Data starts on the row after the header, lastRowNum is inclusive, and rows that are
        // missing entirely are skipped.
        for (int rowNum = firstRowNum + 1; rowNum <= lastRowNum; rowNum++) {
            row = sheet.getRow(rowNum);
            if (row == null) {
                continue;
            }
            String[] line = new String[26];
            // DataFormatter gives each cell's displayed text, and a null cell becomes an empty
            // string.
            DataFormatter formatter = new DataFormatter();
            // 每行从第一单元格开始读,直到26列
            for (int cellNum = firstCell; cellNum <= lastCell; cellNum++) {
                Cell cell = row.getCell(cellNum);
                // Shifting by firstCell puts the header's first column at line[0], whatever the
                // sheet's offset.
                line[cellNum - firstCell] = formatter.formatCellValue(cell);
            }

            // rowNum is POI's zero-based index, so with the header at index 0 the first data row
            // is reported as row 1.
            String lineError = importARow(rowNum, line, hm);
            // The first failing row ends the loop. Rows saved before it remain in the session
            // until importExcel rolls back.
            if (lineError != null)
                return lineError;
        }
        return "";
    }

    /**
     * Checks fixed column positions in order and returns the first message that applies, or null
     * after saving one t_userfiles record and one linked t_meterfiles record. Columns: 0
     * subcompany, 1 user number, 2 name, 3 phone, 4 area, 5 building, 6 unit, 7 floor, 8 room, 9
     * address, 10 check state, 11 archive date, 12 check date, 13 checker, 14 user type, 15 file
     * state, 16 card, 17 meter number, 18 brand, 19 measurement type, 20 diameter, 21 to 24 meter
     * figures, 25 remark.
     */
    private String importARow(int rowNum, String[] line, HashMap<String, String> checkerMap) {
        try {
            // Trimming first lets a padded value such as " 居民 " match the allowed-value maps.
            trimAllCols(line);

            String f_checker = line[13]; // 安检负责人
            String f_subcompany = line[0]; // 所属分公司
            if (isNullOrEmpty(f_subcompany))
                return "第" + rowNum + "行没有所属分公司";

            if (isNullOrEmpty(f_checker))
                return "第" + rowNum + "行没有安检负责人";

            f_subcompany = f_subcompany.trim();
            f_checker = f_checker.trim();


            Session session = sessionFactory.getCurrentSession();
            String f_checker_id;
            if (checkerMap.containsKey(f_checker))
                f_checker_id = checkerMap.get(f_checker);
            else {
                // HQL on the t_user entity. Zero matches and several matches both reject the row,
                // because exactly one is required.
                List list = session.createQuery("from t_user where name=:name")
                        .setParameter("name", f_checker).list();
                if (list.size() != 1)
                    return "第" + rowNum + "行找不到安检员" + f_checker;
                // Query results are maps, and appending "" turns the id into text of any type.
                f_checker_id = ((Map) list.get(0)).get("id") + "";
                checkerMap.put(f_checker, f_checker_id);
            }

            String f_userinfoid = line[1];       // 用户编号

            if (isNullOrEmpty(f_userinfoid))
                return "第" + rowNum + "行没有用户编号";

            f_userinfoid = f_userinfoid.trim();


            // The row is rejected if any stored t_userfiles record already has this user number.
            List list = session.createQuery("from t_userfiles where f_userinfoid = :userinfoid")
                    .setParameter("userinfoid", f_userinfoid).list();
            if (list.size() != 0)
                return "第" + rowNum + "行用户编号重复";

            String f_user_name = line[2];        // 用户名
            if (isNullOrEmpty(f_user_name))
                return "第" + rowNum + "行没有用户名";

            f_user_name = f_user_name.trim();

            String f_user_phone = line[3];       // 电话
            if (isNullOrEmpty(f_user_phone))
                return "第" + rowNum + "行没有电话";

            f_user_phone = f_user_phone.trim();

            String f_residential_area = line[4]; // 小区
            if (isNullOrEmpty(f_residential_area))
                return "第" + rowNum + "行没有小区";


            String f_unit = line[6];             // 单元
            if (isNullOrEmpty(f_unit))
                return "第" + rowNum + "行没有单元";


            String f_building = line[5];         // 楼号
            if (isNullOrEmpty(f_building))
                return "第" + rowNum + "行没有楼号";


            String f_floor = line[7];            // 楼层
            if (isNullOrEmpty(f_floor))
                return "第" + rowNum + "行没有楼层";


            String f_room = line[8];             // 房号
            if (isNullOrEmpty(f_room))
                return "第" + rowNum + "行没有房号";


            String f_address = line[9];          // 地址
            if (isNullOrEmpty(f_address))
                return "第" + rowNum + "行没有地址";


            String f_last_check_state = line[10]; // 安检状态
            if (isNullOrEmpty(f_last_check_state))
                return "第" + rowNum + "行没有安检状态";
            if (!f_last_check_state_map.containsKey(f_last_check_state))
                return "第" + rowNum + "行安检状态必须为入户、到访不遇、拒检";

            String f_last_check_date = line[12]; // 安检时间
            if (isNullOrEmpty(f_last_check_date))
                return "第" + rowNum + "行没有安检时间";


            String f_archive_date = line[11];     //建档时间
            if (isNullOrEmpty(f_archive_date))
                return "第" + rowNum + "行没有建档时间";

            String f_user_type = line[14];       // 用户类型
            if (isNullOrEmpty(f_user_type))
                return "第" + rowNum + "行没有用户类型";
            if (!f_user_type_map.containsKey(f_user_type))
                return "第" + rowNum + "行用户类型必须为居民或商业";

            String f_state = line[15];
            if (isNullOrEmpty(f_state))
                return "第" + rowNum + "行没有档案状态";
            if (!f_state_map.containsKey(f_state))
                return "第" + rowNum + "行档案状态必须为正常、注销、点火";

            // The remark is optional and is stored as read, empty text included.
            String f_remark = line[25];  //备注，不需要检查

            // 开始更新
            Map<String, Object> map = new HashMap<String, Object>();
            // Normalized to yyyy-MM-dd; null means neither date format could be parsed.
            f_last_check_date = formatDate(f_last_check_date);
            if (f_last_check_date == null)
                return "第" + rowNum + "行安检日期格式出错，必须类似2015-5-30或5/30/2015";
            map.put("f_last_check_date", f_last_check_date);
            map.put("f_last_check_state", f_last_check_state);
            map.put("f_checker", f_checker);
            map.put("f_checker_id", f_checker_id);
            map.put("f_user_name", f_user_name);
            map.put("f_user_phone", f_user_phone);
            map.put("f_userinfoid", f_userinfoid);
            map.put("f_subcompany", f_subcompany);
            f_archive_date = formatDate(f_archive_date);
            if (f_archive_date == null)
                return "第" + rowNum + "行建档日期格式出错，必须类似2015-5-30或5/30/2015";

            map.put("f_archive_date", f_archive_date);
            map.put("f_user_type", f_user_type);


            map.put("f_residential_area", f_residential_area);
            map.put("f_building", f_building);
            map.put("f_unit", f_unit);
            map.put("f_floor", f_floor);
            map.put("f_room", f_room);
            map.put("f_address", f_address);
            // f_sign is always "0", and f_inputdate is today's date on the server clock.
            map.put("f_sign", "0");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式
            map.put("f_inputdate", sdf.format(new Date()));
            map.put("f_state", f_state);
            if (f_remark != null)
                map.put("f_remark", f_remark);

            // Card and meter checks come after the user map is filled but before any save, so a
            // failure here still writes nothing for the row.
            String f_card_id = line[16];  //卡号
            if (isNullOrEmpty(f_card_id))
                return "第" + rowNum + "行没有卡号";

            String f_meter_no = line[17];  //表号
            if (isNullOrEmpty(f_meter_no))
                return "第" + rowNum + "行没有表号";

            String f_meter_brand = line[18]; //表品牌
            if (isNullOrEmpty(f_meter_brand))
                return "第" + rowNum + "行没有表品牌";

            String f_meter_measurement = line[19]; //  表计量类型
            if (isNullOrEmpty(f_meter_measurement))
                return "第" + rowNum + "行没有表计量类型";
            if (!f_meter_measurement_map.containsKey(f_meter_measurement))
                return "第" + rowNum + "行表计量类型必须为膜式表、流量计";

            String f_meter_diameter = line[20]; //  表径
            if (isNullOrEmpty(f_meter_diameter))
                return "第" + rowNum + "行没有表径";
            if (!f_meter_diameter_map.containsKey(f_meter_diameter))
                return "第" + rowNum + "行表径必须为G1.6、G2.5 G4 G6  G10  G16  G25 ";

            String f_meter_reading = line[21]; //  基表读数
            if (isNullOrEmpty(f_meter_reading))
                return "第" + rowNum + "行没有基表读数";

            String f_meter_remain = line[22];  // 剩余气量
            if (isNullOrEmpty(f_meter_remain))
                return "第" + rowNum + "行没有剩余气量";

            String f_meter_total = line[23];   // 总用气量
            if (isNullOrEmpty(f_meter_total))
                return "第" + rowNum + "行没有总用气量";

            String f_meter_accumulation = line[24]; // 累积购气量
            if (isNullOrEmpty(f_meter_accumulation))
                return "第" + rowNum + "行没有总购气量";

            // The meter record repeats the user number and card, and after the user file is saved
            // it also gets that file's id.
            HashMap meterMap = new HashMap();

            meterMap.put("f_userinfoid", f_userinfoid);
            meterMap.put("f_card_id", f_card_id);
            map.put("f_card_id", f_card_id);

            meterMap.put("f_meter_no", f_meter_no);
            meterMap.put("f_meter_brand", f_meter_brand);
            meterMap.put("f_meter_measurement", f_meter_measurement);
            meterMap.put("f_meter_diameter", f_meter_diameter);
            // Reading and remaining gas are stored as Integer. Total and accumulated purchase are
            // only checked as integers and keep their text, so "007" is stored as "007", while
            // "1.5" fails every one of the four checks.
            try {
                meterMap.put("f_meter_reading", Integer.parseInt(f_meter_reading));
            } catch (Exception ex) {
                return "第" + rowNum + "行基表读数不是数字";
            }
            try {
                meterMap.put("f_meter_remain", Integer.parseInt(f_meter_remain));
            } catch (Exception ex) {
                return "第" + rowNum + "行剩余气量不是数字";
            }
            try {
                Integer.parseInt(f_meter_total);
                meterMap.put("f_meter_total", f_meter_total);
            } catch (Exception ex) {
                return "第" + rowNum + "行总用气量不是数字";
            }
            try {
                Integer.parseInt(f_meter_accumulation);
                meterMap.put("f_meter_accumulation", f_meter_accumulation);
            } catch (Exception ex) {
                return "第" + rowNum + "行累积购气量不是数字";
            }
            // After the save, the map holds Hibernate's generated identifier under "id", which is
            // read back as a String and used to link the meter record.
            session.saveOrUpdate("t_userfiles", map);
            String f_userfile_id = (String) map.get("id");
            meterMap.put("f_userfile_id", f_userfile_id);
            session.save("t_meterfiles", meterMap);

        } catch (Exception e) {
            return "未知错误";
        }
        return null;
    }

    /**
     * Trims in place; blank or null entries are left as they are.
     */
    private void trimAllCols(String[] line) {
        for (int i = 0; i < line.length; i++) {
            if (!isNullOrEmpty(line[i]))
                line[i] = line[i].trim();
        }
    }

    /**
     * Text made only of whitespace also counts as empty.
     */
    private boolean isNullOrEmpty(String str) {
        if (str == null || str.trim().length() == 0)
            return true;
        return false;
    }

    /**
     * A slash is checked first, so "5/30/2015" is read as month/day/year and "2015-5-30" as
     * year-month-day. Text with neither delimiter gives null.
     */
    private String formatDate(String adate) {
        if (adate.indexOf('/') != -1)
            return formatDate(adate, '/');
        if (adate.indexOf('-') != -1)
            return formatDate(adate, '-');
        return null;
    }

    /**
     * Splits on the first and last delimiter. For "5/30/2015": last slash at 4 gives y=2015, first
     * slash at 1 gives m=5, and substring(2,4) gives d=30, so the result is "2015-05-30". A single
     * delimiter such as "5/30" makes substring(2,1) throw, which yields null. Years outside 1900
     * to 2050 give null.
     */
    private String formatDate(String strDate, char delimiter) {
        try {
            int pos, pos2, y, m, d;
            Date aDate = null;
            if (delimiter == '/') {
                // 月/日/年
                pos = strDate.lastIndexOf('/');
                y = Integer.parseInt(strDate.substring(pos + 1));
                pos2 = strDate.indexOf('/');
                m = Integer.parseInt(strDate.substring(0, pos2));
                d = Integer.parseInt(strDate.substring(pos2 + 1, pos));
                if (y < 1900 || y > 2050)
                    return null;
                // The Date constructor takes the year minus 1900 and a zero-based month. It is
                // lenient, so "2015-2-30" rolls over to 2015-03-02.
                aDate = new Date(y - 1900, m - 1, d);
            } else {
                // 年-月-日
                pos = strDate.lastIndexOf('-');
                d = Integer.parseInt(strDate.substring(pos + 1));
                pos2 = strDate.indexOf('-');
                y = Integer.parseInt(strDate.substring(0, pos2));
                m = Integer.parseInt(strDate.substring(pos2 + 1, pos));
                if (y < 1900 || y > 2050)
                    return null;
                aDate = new Date(y - 1900, m - 1, d);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式
            return sdf.format(aDate);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * WorkbookFactory picks the workbook format from the stream content, and any failure becomes
     * null.
     */
    private static Workbook getWorkBook(InputStream is) {
        //创建Workbook工作薄对象，表示整个excel
        try {
            return WorkbookFactory.create(is);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Looks up the stored path for a file name and writes that file to the response as an
     * attachment. With no matching row it returns null. Any failure is printed and becomes HTTP
     * 500. The body is written straight to the servlet stream, so the returned string is not the
     * file.
     */
    @SuppressWarnings("unchecked")
    @Path("file/{name}")
    @GET
    public String getimage(@Context HttpServletResponse response,
                           @PathParam("name") String name ) {

        try {

            // Each single quote in the name is doubled, the SQL way of writing a quote inside a
            // string literal.
            JSONArray array = sqlServer.query("select f_downloadpath from t_files where f_filename = '" + name.replace("'", "''") + "'");
            if (array.length() == 0)
                return null;

            // Only the first matching row is used.
            org.json.JSONObject map = array.getJSONObject(0);
            String filename = map.getString("f_downloadpath");

            File file = new File(filename);
            // 获取文件输入流
            try (FileInputStream in = new FileInputStream(file)) {
                //服务器响应新的文件的头
                response.setStatus(HttpServletResponse.SC_OK);

                response.setContentType("application/octet-stream");

                // The header's filename is the full stored path.
                response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");
                // Closing the buffered stream flushes the remaining bytes. The file stream is
                // closed by the try-with-resources.
                BufferedOutputStream os = new BufferedOutputStream(response.getOutputStream());
                transformStream(in, os);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new WebApplicationException(500);
        }
        return "";
    }

    /**
     * The buffer is sized by is.available(), which for a local file is typically the bytes left,
     * so a 10 KB file takes one 10240-byte read and write and then hits -1. When available()
     * reports zero, nothing is copied. I/O errors are rethrown unchecked, and getimage turns them
     * into HTTP 500.
     */
    public void transformStream(InputStream is, OutputStream os) {
        try {
            int length;
            byte[] buffer = new byte[is.available()];
            if (buffer.length == 0)
                return;
            length = is.read(buffer);
            while (length != -1) {
                os.write(buffer, 0, length);
                length = is.read(buffer);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

}
