/*
 * Holds one row write for HBase1_1_2.putRows: target table, row key, column family, and a map from
 * qualifier to value.
 */
package com.evvilio.util.hadoop;

import java.io.Serializable;
import java.util.Map;

public class HBaseRow implements Serializable{
	private static final long serialVersionUID = 1L;
	public String tableName;
	public String rowKey;
	public String family;
	public Map<String, Object> bean;
	
	public HBaseRow(String tableName, String rowKey, String family, Map<String, Object> bean) {
		this.tableName = tableName;
		this.rowKey = rowKey;
		this.family = family;
		this.bean = bean;
	}
	
	
}
