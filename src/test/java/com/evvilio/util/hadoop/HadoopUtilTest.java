/*
 * Tests HadoopUtil's exists, existsInHdfs, delete and deleteHdfsFile against the mini cluster's
 * HDFS, reached through the hadoopHA name service that setHaAddress points at the local name node.
 * exists expands glob patterns, and deleting a missing path does not throw.
 */
package com.evvilio.util.hadoop;

import static org.junit.Assert.*;

import java.net.URI;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.Test;

public class HadoopUtilTest {
	@Test
	public void existsAndDeleteOnHaNameService() throws Exception {
		FileSystem fs = MiniClusters.get().getDFSCluster().getFileSystem();
		fs.create(new Path("/h19/2016/01/f")).close();
		fs.create(new Path("/h19/2016/02/g")).close();
		HadoopUtil.setHaAddress("127.0.0.1:" + MiniClusters.get().getDFSCluster().getNameNodePort());
		String root = "hdfs://hadoopHA/h19";

		assertTrue(HadoopUtil.exists(root + "/2016/*/*"));
		assertFalse(HadoopUtil.exists(root + "/2017/*"));
		// existsInHdfs also matches the glob /2016*, but not the missing /2017.
		assertTrue(HadoopUtil.existsInHdfs(root + "/2016*"));
		assertFalse(HadoopUtil.existsInHdfs(root + "/2017"));

		HadoopUtil.delete(root + "/2016/01");
		HadoopUtil.delete(root + "/2017");
		assertFalse(HadoopUtil.exists(root + "/2016/01"));
		assertTrue(HadoopUtil.exists(root + "/2016/02/g"));
		HadoopUtil.deleteHdfsFile(root);
		assertFalse(fs.exists(new Path("/h19")));
	}

	@Test
	public void leavesSharedFileSystemOpen() throws Exception {
		HadoopUtil.setHaAddress("127.0.0.1:" + MiniClusters.get().getDFSCluster().getNameNodePort());
		String root = "hdfs://hadoopHA/h10";
		// FileSystem.get returns Hadoop's cached instance for this URI and configuration, so
		// HadoopUtil's exists and delete must not close it, or these later calls on shared would
		// fail.
		FileSystem shared = FileSystem.get(new URI(root), HadoopUtil.conf);
		HadoopUtil.exists(root);
		assertFalse(shared.exists(new Path(root)));
		HadoopUtil.delete(root);
		assertFalse(shared.exists(new Path(root)));
	}
}
