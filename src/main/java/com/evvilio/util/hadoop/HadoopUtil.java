package com.evvilio.util.hadoop;

import com.evvilio.util.common.LangUtil;
import com.evvilio.util.common.LogUtil;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class HadoopUtil {
	
	private static String clusterName = "hadoopHA";
	private static String defaultFS = "hdfs://" + clusterName;

	static Configuration conf = new Configuration();
	static {
		conf.set("fs.hdfs.impl", "org.apache.hadoop.hdfs.DistributedFileSystem");
	}
	
	/**
	 * Names the comma-separated addresses nn1, nn2 and so on, in order. For "h1:8020,h2:8020" it
	 * sets one rpc-address key for nn1 and one for nn2, then lists both names under
	 * dfs.ha.namenodes. The names sit in a HashSet, so the order in which they are listed is not
	 * fixed.
	 */
	public static void setHaAddress(String addresses) {
		conf.set("fs.defaultFS", defaultFS);

		conf.set("dfs.nameservices", clusterName);
		conf.set("dfs.client.failover.proxy.provider." + clusterName,
				"org.apache.hadoop.hdfs.server.namenode.ha.ConfiguredFailoverProxyProvider");

		int counter = 0;
		Set<String> namenodes = new HashSet<>();
		for (String address : addresses.split(",")) {
			counter += 1;
			String nodename = "nn" + counter;
			namenodes.add(nodename);
			conf.set("dfs.namenode.rpc-address." + clusterName + "." + nodename, address);
		}

		conf.set("dfs.ha.namenodes." + clusterName, LangUtil.mkString(namenodes, ","));
	}

	@Deprecated
	public static void deleteHdfsFile(String path) throws Exception {
		// newInstance returns an uncached FileSystem, so closing it here does not affect
		// FileSystem objects held elsewhere.
		FileSystem hdfs = FileSystem.newInstance(new URI(path), conf);
		Path pathObj = new Path(path);
		LogUtil.info("delete " + path);
		boolean exists = hdfs.exists(pathObj);
		if (exists) {
			// The delete is recursive, so a directory is removed together with its contents.
			hdfs.delete(pathObj, true);
		} else {
			LogUtil.info(path + " 文件不存在");
		}
		hdfs.close();
	}
	
	public static void delete(String path) throws Exception {
		FileSystem hdfs = FileSystem.newInstance(new URI(path), conf);
		Path pathObj = new Path(path);
		LogUtil.info("delete " + path);
		boolean exists = hdfs.exists(pathObj);
		if (exists) {
			hdfs.delete(pathObj, true);
		} else {
			LogUtil.info(path + " 文件不存在");
		}
		hdfs.close();
	}
	
	@Deprecated
	public static boolean existsInHdfs(String path) throws Exception {
		// 去掉末尾的通配符后检查路径是否存在
		path = null == path || path.trim().length() == 0 || path.endsWith("*") ? path.substring(0, path.length() - 1) : path;
		FileSystem hdfs = FileSystem.newInstance(new URI(path), conf);
		Path pathObj = new Path(path);
		boolean exists = hdfs.exists(pathObj);
		hdfs.close();
		return exists;
	}
	
	public static boolean exists(String path) throws Exception {
		boolean exists = false;
		FileSystem hdfs = FileSystem.newInstance(new URI(path), conf);
		Path pathObj = new Path(path);
		// globStatus expands wildcards, so a pattern counts as existing when at least one path
		// matches it; a null or empty result gives false.
		FileStatus[] list = hdfs.globStatus(pathObj);
		LogUtil.info(pathObj);
		LogUtil.info(list);
		if (list != null && list.length > 0) {
			exists = true;
		}
		hdfs.close();
		return exists;
	}
	
	public static void main(String[] args) throws Exception {
		// Prints whether the wildcard pattern matches any path.
		boolean flag = exists("hdfs://namenode.example:8020/analysis/product/666/expid_variid_udid/history/new/2016/*/*");
		System.out.println(flag);
	}
}
