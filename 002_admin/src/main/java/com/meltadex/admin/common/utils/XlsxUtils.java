/*
 * Converts between bean lists and XSSF (.xlsx) workbooks with Apache POI. One family of methods
 * writes rows into a new workbook or into the first sheet of a template file. Values come from
 * bean properties through PropertyUtils, from Map keys, or from Object arrays. BigDecimal values
 * are usually written as numbers in "#,##0.00" format. Other values become strings, optionally
 * passed first through one of the interceptor interfaces, which supply a replacement value or
 * adjust the sheet. getStringCellValue goes the other way and reads any cell back as text, with
 * getNumericValue handling dates and numbers.
 */
package com.meltadex.admin.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XlsxUtils {
	
	
	/**
	 * 通用的创建xlsx对象
	 *
	 * @param filename
	 *            文件名
	 * @param titles
	 *            标题
	 * @param propertys
	 *            字段
	 * @param entitys
	 *            对象
	 * @return
	 * @throws Exception
	 */
	public static XSSFWorkbook createXlsx(String filename, String[] titles, String[] propertys, List<?> entitys)
			throws Exception {
		// Passes a null interceptor, so non-BigDecimal values are written as String.valueOf(val).
		return createXlsx(filename, titles, propertys, entitys, null);
	}
	
	
	/**
	 * 通用的创建xlsx对象
	 *
	 * @param filename
	 *            文件名
	 * @param titles
	 *            标题
	 * @param propertys
	 *            字段
	 * @param entitys
	 *            对象
	 * @return
	 * @throws Exception
	 */
	public static XSSFWorkbook createXlsx(String filename, String[] titles, String[] propertys, List<?> entitys,
			CellValueInterceptor interceptor) throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		// The sheet takes the filename argument as its name.
		XSSFSheet sheet = workbook.createSheet(filename);
		XSSFCellStyle cellStyle = workbook.createCellStyle();
		XSSFDataFormat format = workbook.createDataFormat();
		cellStyle.setDataFormat(format.getFormat("#,##0.00"));
		XSSFRow headerRow = sheet.createRow(0);
		for (int i = 0; i < titles.length; i++) {
			headerRow.createCell(i).setCellValue(titles[i]);
		}
		// Only column 1 is auto-sized, and at this point only the header exists, so only the
		// title's width counts.
		sheet.autoSizeColumn(1, true);
		// 循环行
		for (int i = 0; i < entitys.size(); i++) {
			XSSFRow row = sheet.createRow(i + 1);
			Object entity = entitys.get(i);
			// 循环列
			for (int j = 0; j < propertys.length; j++) {
                Object val = null;
                if (entity instanceof Map) {
                    // Map entities are read by key. Any other entity is read as a bean property,
                    // and a missing property makes PropertyUtils throw.
                    Map<String,Object> map = (Map<String,Object>) entity;
                    val = map.get(propertys[j]);
                } else {
                    val = PropertyUtils.getProperty(entity, propertys[j]);
                }
				// A null value creates no cell at all, so that position stays empty and keeps its
				// previous width.
				if (val != null) {
					XSSFCell cell = row.createCell(j);
					if (val instanceof BigDecimal) {
						BigDecimal number = (BigDecimal) val;
						// Numbers bypass the interceptor and are stored as doubles with the shared
						// two-decimal format.
						cell.setCellValue(number.doubleValue());
						cell.setCellStyle(cellStyle);
					} else {
						cell.setCellValue(interceptor == null ? String.valueOf(val) : String.valueOf(interceptor.handler(propertys[j], val)));
					}
					
					// Width is in 1/256 of a character, sized by the title's byte count in the
					// platform charset. For example, "Amount" is 6 bytes, giving 1536. titles must
					// be at least as long as propertys, or a non-null value in a later column
					// throws ArrayIndexOutOfBoundsException.
					sheet.setColumnWidth(j, titles[j].getBytes().length * 256);
				}
			}
		}
		return workbook;
	}
	
	
	/**
	 * 生成CELL
	 *
	 * @param xssfRow
	 *            Excel中的行
	 * @param index
	 *            Excel中的列
	 * @param value
	 *            值
	 * @return
	 */
	public static XSSFCell createXSSFCell(XSSFRow xssfRow, int index, Object value) {
		XSSFWorkbook workbook = xssfRow.getSheet().getWorkbook();
		// Each call adds a new style to the workbook, so calling it per cell grows the style
		// table. The overload that takes a style shares one instead.
		XSSFCellStyle cellStyle = workbook.createCellStyle();
		XSSFCell cell = xssfRow.createCell(index);
		cell.setCellValue(value == null ? "" : String.valueOf(value));
		cell.setCellStyle(cellStyle);
		return cell;
	}
	
	/**
	 * 生成CELL
	 *
	 * @param xssfRow
	 *            Excel中的行
	 * @param index
	 *            Excel中的列
	 * @param value
	 *            值
	 * @return
	 */
	public static XSSFCell createXSSFCell(XSSFRow xssfRow, int index, Object value, XSSFCellStyle cellStyle) {
		XSSFCell cell = xssfRow.createCell(index);
		// null is written as an empty string. Every value, numbers included, is stored as text.
		cell.setCellValue(value == null ? "" : String.valueOf(value));
		cell.setCellStyle(cellStyle);
		return cell;
	}
	
	
	/**
	 * 生成CELL
	 *
	 * @param xssfRow
	 *            Excel中的行
	 * @param index
	 *            Excel中的列
	 * @param value
	 *            值
	 * @return
	 */
	public static XSSFCell createCell(XSSFRow xssfRow, int index, Object value) {
		XSSFWorkbook workbook = xssfRow.getSheet().getWorkbook();
		XSSFCellStyle cellStyle = workbook.createCellStyle();
		XSSFCell cell = xssfRow.createCell(index);
		// Same behavior as the three-argument createXSSFCell: a new empty style per call and the
		// value stored as text.
		cell.setCellValue(value == null ? "" : String.valueOf(value));
		cell.setCellStyle(cellStyle);
		return cell;
	}
	
	/**
	 *
	 * @param xssfRow
	 * @param index
	 * @param value
	 * @param font
	 * @return
	 */
	public static XSSFCell createXSSFCell(XSSFRow xssfRow, int index, Object value, Font font) {
		XSSFWorkbook workbook = xssfRow.getSheet().getWorkbook();
		// The font is applied through a fresh style, so every call adds one style to the workbook.
		XSSFCellStyle cellStyle = workbook.createCellStyle();
		cellStyle.setFont(font);
		XSSFCell cell = xssfRow.createCell(index);
		cell.setCellValue(value == null ? "" : String.valueOf(value));
		cell.setCellStyle(cellStyle);
		return cell;
	}
	
	/**
	 * 通用的创建xlsx行
	 *
	 * @param filepath
	 *            模板文件
	 * @param startIndex
	 *            起始行
	 * @return
	 * @throws Exception
	 */
	public static XSSFWorkbook createRowsToXlsx(File filepath, int startIndex, List<Object[]> rows) throws Exception {
		// Passes no sheet interceptor, so the template's first sheet is used unchanged before rows
		// are inserted.
		return createRowsToXlsx(filepath, startIndex, rows, null);
	}
	
	/**
	 * 通用的创建xlsx行
	 *
	 * @param filepath
	 *            模板文件
	 * @param startIndex
	 *            起始行
	 * @return
	 * @throws Exception
	 */
	public static XSSFWorkbook createRowsToXlsx(File filepath, int startIndex, List<Object[]> rows,
			XlsxUtils.SheetInterceptor interceptor)
			throws Exception {
		FileInputStream fiStream = new FileInputStream(filepath); // 打开文件
		XSSFWorkbook workbook = new XSSFWorkbook(fiStream);
		// The workbook has read the whole template, so the stream is closed at once.
		fiStream.close();
		XSSFSheet sheet = workbook.getSheetAt(0);
		if (interceptor != null)
			interceptor.handler(sheet);
		XSSFCellStyle style = workbook.createCellStyle();
		style.setWrapText(true);
		XSSFCellStyle style2 = workbook.createCellStyle();
		XSSFDataFormat format = workbook.createDataFormat();
		style2.setDataFormat(format.getFormat("#,##0.00"));
		
		for (int i = 0; i < rows.size(); i++) {
			// Moves the 26 rows from startIndex+i to startIndex+25+i down one place, to open a gap
			// for the new row. For example, with startIndex 3 and i 0, rows 3 to 28 move to 4 to
			// 29, then row 3 is created. Rows further down are not moved.
			sheet.shiftRows(startIndex + i, startIndex + 25 + i, 1);
			XSSFRow row = sheet.createRow(startIndex + i);
			Object[] array = rows.get(i);
			// Each array element fills the column at the same index, starting from column 0.
			// Arrays may differ in length per row.
			for (int j = 0; j < array.length; j++) {
				XSSFCell cell = row.createCell(j);
				if (array[j] instanceof BigDecimal) {
					cell.setCellValue(array[j] == null ? 0D : ((BigDecimal) array[j]).doubleValue());
					cell.setCellStyle(style2);
				} else {
					// null falls through to this branch, because instanceof is false for null, and
					// is written as an empty cell with wrapping text style.
					cell.setCellValue(array[j] == null ? "" : String.valueOf(array[j]));
					cell.setCellStyle(style);
				}
			}
		}
		return workbook;
	}
	
	/**
	 * 通用的创建xlsx行
	 *
	 * @param filepath
	 *            模板文件
	 * @param startIndex
	 *            起始行
	 * @return
	 * @throws Exception
	 */
	public static XSSFWorkbook createRowsToXlsx(File filepath, int startIndex, String[] propertys, List<?> entitys,
			XlsxUtils.CellValueInterceptor interceptor) throws Exception {
		FileInputStream fiStream = new FileInputStream(filepath); // 打开文件
		XSSFWorkbook workbook = new XSSFWorkbook(fiStream);
		// The workbook has read the whole template, so the stream is closed at once, before any
		// row is written.
		fiStream.close();
		XSSFCellStyle cellStyle = workbook.createCellStyle();
		XSSFDataFormat format = workbook.createDataFormat();
		cellStyle.setDataFormat(format.getFormat("#,##0.00"));
		XSSFSheet sheet = workbook.getSheetAt(0);
		XSSFCellStyle style = workbook.createCellStyle();
		for (int i = 0; i < entitys.size(); i++) {
			Object entity = entitys.get(i);
			// No rows are shifted here: rows are created directly at startIndex+i on the
			// template's first sheet.
			XSSFRow row = sheet.createRow(startIndex + i);
			for (int j = 0; j < propertys.length; j++) {
				XSSFCell cell = row.createCell(j);
				// A blank property name yields an empty cell, which lets a template column be
				// skipped.
				if (StringUtils.isBlank(propertys[j])) {
					cell.setCellValue("");
				} else {
					Object val = PropertyUtils.getProperty(entity, propertys[j]);
					if (val == null) {
						cell.setCellValue("");
					} else {
						if (val instanceof BigDecimal) {
							BigDecimal number = (BigDecimal) val;
							cell.setCellValue(number.doubleValue());
							// BigDecimal values bypass the interceptor and get the two-decimal
							// number style. Other values get the plain style below.
							cell.setCellStyle(cellStyle);
						} else {
							cell.setCellValue(interceptor == null ? String.valueOf(val) : String.valueOf(interceptor.handler(propertys[j], val)));
							cell.setCellStyle(style);
						}
					}
				}
			}
		}
		return workbook;
	}
	
	public static XSSFWorkbook createRowsToXlsx(File filepath, int startIndex, String[] propertys, List<?> entitys,
			XlsxUtils.RowValueInterceptor interceptor) throws Exception {
		FileInputStream fiStream = new FileInputStream(filepath); // 打开文件
		XSSFWorkbook workbook = new XSSFWorkbook(fiStream);
		// The workbook has read the whole template, so the stream is closed at once.
		fiStream.close();
		XSSFSheet sheet = workbook.getSheetAt(0);
		XSSFCellStyle style = workbook.createCellStyle();
		for (int i = 0; i < entitys.size(); i++) {
			Object entity = entitys.get(i);
			XSSFRow row = sheet.createRow(startIndex + i);
			for (int j = 0; j < propertys.length; j++) {
				XSSFCell cell = row.createCell(j);
				// Every cell, number or not, gets the same plain style. BigDecimal values are
				// written as text through String.valueOf or the interceptor.
				cell.setCellStyle(style);
				if (StringUtils.isBlank(propertys[j])) {
					cell.setCellValue("");
				} else {
					Object val = PropertyUtils.getProperty(entity, propertys[j]);
					if (val == null) {
						cell.setCellValue("");
					} else {
						// The interceptor also receives the whole entity, so it can derive a cell
						// from several of its properties.
						cell.setCellValue(interceptor == null ? String.valueOf(val) : String.valueOf(interceptor.handler(propertys[j], val, entity)));
					}
				}
			}
		}
		return workbook;
	}
	
	public static XSSFCell createNumberCell(XSSFRow xssfRow, int index, BigDecimal value, XSSFCellStyle cellStyle) {
		XSSFCell cell = xssfRow.createCell(index);
		// A null amount is written as 0.0, not as a blank cell.
		cell.setCellValue(value == null ? 0D : value.doubleValue());
		cell.setCellStyle(cellStyle);
		return cell;
	}
	
	public static XSSFWorkbook createRowsToXlsx(String[] titles, String[] propertys, List<?> entitys,
			XlsxUtils.RowValueInterceptor interceptor) throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		// The sheet gets POI's default name. The header sits in row 0 and entities fill rows 1
		// onward, as in createXlsx.
		XSSFSheet sheet = workbook.createSheet();
		XSSFCellStyle style = workbook.createCellStyle();
		XSSFRow row;
		row = sheet.createRow(0);
		for (int i = 0; i < titles.length; i++) {
			row.createCell(i).setCellValue(titles[i]);
		}
		for (int i = 0; i < entitys.size(); i++) {
			Object entity = entitys.get(i);
			row = sheet.createRow(i + 1);
			for (int j = 0; j < propertys.length; j++) {
				XSSFCell cell = row.createCell(j);
				cell.setCellStyle(style);
				if (StringUtils.isBlank(propertys[j])) {
					cell.setCellValue("");
				} else {
					Object val = PropertyUtils.getProperty(entity, propertys[j]);
					if (val == null) {
						cell.setCellValue("");
					} else {
						cell.setCellValue(interceptor == null ? String.valueOf(val) : String.valueOf(interceptor.handler(propertys[j], val, entity)));
					}
				}
			}
		}
		return workbook;
	}
	
	/**
	 * Reads any cell as text. A null or blank cell gives "", a boolean gives "1" or "0", and an
	 * error gives its Excel error text.
	 */
	public static String getStringCellValue(Cell cell) {
		if (cell != null) {
			CellType type = cell.getCellType();
			if (type.equals(CellType.BLANK)) {
				return "";
			}
			if (type.equals(CellType.FORMULA)) {
				// Formula cells are read by their cached result, so the formula is not evaluated
				// here and the value is only as fresh as the file's last calculation.
				type = cell.getCachedFormulaResultType();
				if (type.equals(CellType.STRING)) {
					RichTextString str = cell.getRichStringCellValue();
					return str == null ? "" : str.toString();
				} else if (type.equals(CellType.NUMERIC)) {
					return getNumericValue(cell);
				} else if (type.equals(CellType.BOOLEAN)) {
					return cell.getBooleanCellValue() ? "1" : "0";
				} else if (type.equals(CellType.ERROR)) {
					return ErrorEval.getText(cell.getErrorCellValue());
				} else if (type.equals(CellType.NUMERIC)) {
					return getNumericValue(cell);
				} else {
					return "";
				}
			} else {
				if (type.equals(CellType.STRING)) {
					return cell.getRichStringCellValue().getString();
				} else if (type.equals(CellType.NUMERIC)) {
					return getNumericValue(cell);
				} else if (type.equals(CellType.BOOLEAN)) {
					return cell.getBooleanCellValue() ? "1" : "0";
				} else if (type.equals(CellType.ERROR)) {
					return ErrorEval.getText(cell.getErrorCellValue());
				} else {
					// Any remaining type is rendered the way DataFormatter displays it.
					DataFormatter fmt = new DataFormatter();
					return fmt.formatCellValue(cell);
				}
			}
		}
		return "";
	}
	
	private static String getNumericValue(Cell cell) {
		// Date-formatted numbers are rendered as "yyyy-MM-dd HH:mm:ss" in the JVM time zone, by a
		// local formatter, so concurrent reads do not share it.
		if (DateUtil.isCellDateFormatted(cell)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cell.getDateCellValue());
		}
		// The number is formatted with the cell's own display format, so "#,##0.00" gives
		// "1,234.50".
		String cellValue = new DataFormatter().createFormat(cell).format(cell.getNumericCellValue());
		if (cellValue.length() > 0 && cellValue.charAt(0) == '(') {
			// Accounting-style negatives in parentheses become minus-signed. For example,
			// "(1,234.50)" becomes "-1,234.50". The last character is dropped because it is taken
			// to be ')'.
			cellValue = '-' + cellValue.substring(1, cellValue.length() - 1);
		}
		return cellValue;
	}
	
	/**
	 * Xlsx 设置单元格值拦截器
	 */
	public interface CellValueInterceptor {
		
		/**
		 * Returns the value to write for the given property. Its String.valueOf form becomes the
		 * cell text.
		 */
		public Object handler(String property, Object value);
		
	}
	
	/**
	 * Xlsx 设置行值拦截器
	 */
	public interface RowValueInterceptor {
		
		/**
		 * Same as CellValueInterceptor, but also receives the row's entity.
		 */
		public Object handler(String property, Object value, Object entity);
		
	}
	
	/**
	 * Xlsx shiftRows时拦截器
	 */
	public interface SheetInterceptor {
		
		/**
		 * Called once with the template's first sheet, before rows are shifted and written.
		 */
		public void handler(XSSFSheet sheet);
		
	}
}
