/*
 * Loads a tab-separated table into shared static collections and answers lookups against it. The
 * bundled /mcc.txt is read when the class loads, and any file later passed to init is added after
 * it. Each line is kept raw in lineList and split in rowList, and countryIndexMap points column 0
 * and each ';'-separated name in column 3 at that row's position. getISO follows the map to column
 * 1, while both getCountryInfo methods scan every row for a case-insensitive substring.
 */
package com.evvilio.util.location;

import com.evvilio.util.common.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * mcc工具类
 */
public class MccUtil {
	/**
	 * rowList and lineList stay index-aligned, so the i-th raw line is the i-th split row; init
	 * only ever appends to these collections.
	 */
	public static List<String[]> rowList = new ArrayList<String[]>();
	public static List<String> lineList = new ArrayList<String>();
	private static HashMap<String, Integer> countryIndexMap = new HashMap<String, Integer>();
	public static Set<String> fullCountryNameSet = new HashSet<String>();

	static {
		InputStream is = MccUtil.class.getResourceAsStream("/mcc.txt");
		init(is);
	}

	/**
	 * 单独初始化mcc表文件
	 * @param mccPath mcc文件地址
	 * @throws FileNotFoundException
	 */
	public static void init(String mccPath) throws FileNotFoundException {
		LogUtil.info("使用外部mcc文件:" + mccPath);
		InputStream is = new FileInputStream(mccPath);
		init(is);
	}

	private static void init(InputStream is) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line = "";
			// Starting at the current row count lets a second init append after the bundled rows,
			// so indexes already in the map still point at the right rows.
			int i = rowList.size();
			while ((line = br.readLine()) != null) {
				String[] array = line.split("\t");
				rowList.add(array);
				// A later line with the same key, or a country name equal to an MCC, replaces the
				// earlier index, so lookups see the last row that used the key.
				countryIndexMap.put(array[0], i);// 加入mcc
				lineList.add(line);

				// Each line needs at least four tab-separated columns. A shorter one throws
				// ArrayIndexOutOfBoundsException, which the IOException catch does not stop;
				// inside the static block that fails class initialization.
				for (String c : array[3].split(";")) {
					countryIndexMap.put(c, i);// 加入country name
					fullCountryNameSet.add(c);
				}
				i++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据mcc查询 国别码
	 *
	 * @param mccString mcc值
	 * @return 国别码
	 */
	public static String getISO(String mccString) {
		try {
			// An unknown key makes get return null, and unboxing it to int throws
			// NullPointerException. The catch turns that into a null result.
			int index = countryIndexMap.get(mccString);
			return rowList.get(index)[1];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据国家名查询 countryInfo信息
	 */
	public static List<String> getCountryInfo(String text) {
		List<String> r = new ArrayList<String>();
		if (text != null) {
			for (String line : lineList) {
				// The match can fall anywhere in the whole line, so a short fragment can hit many
				// rows, and empty text matches every line.
				if (line.toLowerCase().contains(text.toLowerCase())) {
					r.add(line);
				}
			}
		}
		return r;
	}

	/**
	 * 根据指定字段(mcc、国别码等) 查询 countryInfo信息
	 *
	 * @param field 字段下标
	 */
	public static List<String[]> getCountryInfo(int field, String text) {
		List<String[]> r = new ArrayList<String[]>();
		if (text != null) {
			for (String[] e : rowList) {
				// field is a column index, and a row with fewer columns throws out of the method.
				if (e[field].toLowerCase().contains(text.toLowerCase())) {
					r.add(e);
				}
			}
		}
		return r;
	}

	public static void main(String[] args) throws Exception {
		// Prints where the bundled table sits and whether MCC 461 resolves to null.
		String path = MccUtil.class.getResource("/mcc.txt").getFile();
		System.out.println(path);
		String country = getISO("461");
		System.out.println(country == null);
	}

}
