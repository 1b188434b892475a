package com.evvilio.util.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects key/value pairs in a HashMap and returns them sorted by key or value on demand.
 */
public class SortMap<K, V> {

	public final static int ASC = 1;

	public final static int DESC = 2;

	
	public final static int KEY = 1;

	public final static int VALUE = 2;

	private int order = ASC;

	private int orderField = KEY;
	
	Map<K, V> map = new HashMap<K, V>();

	List<Tuple2<K, V>> list = new ArrayList<Tuple2<K, V>>();

	public SortMap() {

	}

	/**
	 * 
	 * @param order
	 *            ASC or DESC
	 * @param orderField
	 *            KEY or VALUE
	 */
	public SortMap(int order, int orderField) {
		this.order = order;
		this.orderField = orderField;
	}

	public void put(K key, V value) {
		map.put(key, value);
	}

	public V getOrElse(K key, V defaultValue) {
		V value = map.get(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public V get(K key) {
		return map.get(key);
	}

	/**
	 * Sorts the entries by the configured field and order.
	 * 
	 * @param n
	 *            maximum number of entries to return
	 * @return the first n sorted entries, or all of them if there are fewer
	 */
	public List<Tuple2<K, V>> top(int n) {
		List<Tuple2<K, V>> tempList = new ArrayList<Tuple2<K, V>>();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			tempList.add(new Tuple2(entry.getKey(), entry.getValue()));
		}
		Comparator<Tuple2<K, V>> comparator = new Comparator<Tuple2<K, V>>() {
			@Override
			public int compare(Tuple2<K, V> o1, Tuple2<K, V> o2) {
				// Keys are compared as strings, whatever the value type, so "10" sorts before "9".
				if (orderField == KEY) {
					// by Key
					String d1 = o1._1.toString();
					String d2 = o2._1.toString();
					if (order == DESC) {
						return d2.compareTo(d1);
					} else {
						return d1.compareTo(d2);
					}
				} else if (orderField == VALUE) {
					// by Value
					if (o1._2.getClass().equals(Integer.class)) {
						// Pairs with non-Integer values compare as equal.
						int d1 = Integer.valueOf(o1._2.toString());
						int d2 = Integer.valueOf(o2._2.toString());
						if (order == DESC) {
							return Integer.compare(d2, d1);
						} else {
							return Integer.compare(d1, d2);
						}
					}
				}
				return 0;
			}
		};
		Collections.sort(tempList, comparator);
		// The last sorted result is kept in list. The returned subList is a view of it.
		list = tempList;
		if (n > list.size()) {
			return list;
		} else {
			return list.subList(0, n);
		}
	}

	public static void main(String[] args) {
		SortMap<String, Integer> svm = new SortMap<String, Integer>(ASC, KEY);
		String txt = FileUtil.fromFile("d:/test/1.txt");
		Pattern p = Pattern.compile("[0-9a-zA-Z]*");
		Matcher matcher = p.matcher(txt);
		while (matcher.find()) {
			String word = matcher.group().trim();
			if (word.length() > 1) {
				svm.put(word, svm.getOrElse(word, 0) + 1);
			}
		}
		List top = svm.top(10);
		for (Object obj : top) {
			System.out.println(obj);
		}
	}

}
