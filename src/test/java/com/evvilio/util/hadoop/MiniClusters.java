/*
 * On the first get() call, starts one DFS data node, a ZooKeeper server on a loopback port the
 * system picks, and an HBase cluster with one master and one region server. The ZooKeeper port is
 * saved so that zkPort() can hand it to clients. A shutdown hook stops the mini clusters first and
 * ZooKeeper last.
 */
package com.evvilio.util.hadoop;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * HDFS, ZooKeeper and HBase mini clusters on 127.0.0.1, started once for all test classes and
 * stopped at JVM exit (the ZooKeeper is our own: HBase's MiniZooKeeperCluster binds 0.0.0.0).
 */
public class MiniClusters {
	private static HBaseTestingUtility util;
	private static int zkPort;

	public static synchronized HBaseTestingUtility get() throws Exception {
		if (util == null) {
			HBaseTestingUtility u = new HBaseTestingUtility();
			Configuration conf = u.getConfiguration();
			// Port -1 turns off the master and region server web UIs, so they bind no extra ports.
			conf.setInt("hbase.master.info.port", -1);
			conf.setInt("hbase.regionserver.info.port", -1);
			u.startMiniDFSCluster(1);
			File dir = new File(u.getDataTestDir("zk").toString());
			NIOServerCnxnFactory zk = new NIOServerCnxnFactory();
			// Port 0 lets the operating system choose a free port; 100 is the limit on client
			// connections.
			zk.configure(new InetSocketAddress("127.0.0.1", 0), 100);
			zk.startup(new ZooKeeperServer(dir, dir, 2000));
			zkPort = zk.getLocalPort();
			conf.set("hbase.zookeeper.quorum", "127.0.0.1");
			// The quorum and port must be set before startMiniHBaseCluster so that HBase uses this
			// ZooKeeper.
			conf.setInt("hbase.zookeeper.property.clientPort", zkPort);
			u.startMiniHBaseCluster(1, 1);
			// util is set only after every cluster is up, so a failed start leaves it null and the
			// next call tries again.
			util = u;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					u.shutdownMiniCluster();
				} catch (Exception e) {
					e.printStackTrace();
				}
				zk.shutdown();
			}));
		}
		return util;
	}

	public static String zkPort() throws Exception {
		get();
		return String.valueOf(zkPort);
	}
}
