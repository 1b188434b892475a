/*
 * Reads and writes Kafka metadata kept in ZooKeeper through one Curator client that the
 * constructor creates and starts, so every method needs a constructed instance. Consumer offsets
 * are decimal text at /consumers/<group>/offsets/<topic>/<partition>. Broker addresses come from
 * JSON under /brokers/ids and are cached in a map. Partition leaders come from each partition's
 * state JSON. Public methods build paths and hand them to two private helpers, and most of them
 * print failures and return null or -1 instead of throwing.
 */
package com.evvilio.util.hadoop;

import com.google.gson.JsonObject;
import com.evvilio.util.common.JsonUtil;
import com.evvilio.util.common.LangUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkUtil {

	private final static Logger logger = LoggerFactory
			.getLogger(ZkUtil.class);
	
	private int sessionTimeoutMs = 10000;
	private int connectionTimeoutMs = 10000;
	private CuratorFramework client = null;
	
	public ZkUtil(String connectString){
		logger.info("create zkUtil object");
		// Up to 3 retries, sleeping from a 1000 ms base that grows between attempts.
		RetryPolicy retryPolicy = new ExponentialBackoffRetry(1000, 3); 
		client = CuratorFrameworkFactory.newClient(connectString,sessionTimeoutMs,connectionTimeoutMs,retryPolicy);
		client.start();
	}

	public void setLastCommit(String group,String topic,String partition,long commit) {
		String path = "/consumers/"+group+"/offsets/"+topic+"/"+partition;
		try {
			// The node and any missing parents are created first, since setData fails on a node
			// that does not exist; a commit of 42 is stored as the bytes of "42".
			if(client.checkExists().forPath(path)==null){
				client.create().creatingParentsIfNeeded().forPath(path);
			}
			client.setData().forPath(path,String.valueOf(commit).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps broker id to "host:port" and is filled by getBroker; entries are never removed or
	 * refreshed.
	 */
	Map<String,String> brokers = new HashMap<String, String>();

	/**
	 * 返回hostname:port
	 */
	public String getBroker(String id){
		try {
			String hostAndPort = brokers.get(id);
			// A miss reloads every broker under /brokers/ids, and an id still absent after that
			// yields null. For {"host":"h1","port":9092} the entry is "h1:9092".
			if(hostAndPort==null)
			{
				List<String> ids = getChildrenForPath("/brokers/ids");
				for(String brokerId: ids) {
					JsonObject jo = JsonUtil.jsonObject(getDataForPath("/brokers/ids/" + brokerId));
					String host = jo.get("host").getAsString();
					String port = jo.get("port").getAsString();
					brokers.put(brokerId,host+":"+port);
				}
			}
			return brokers.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public long getLastCommit(String group,String topic,String partition) {
		try {
			String byteStr = getDataForPath("/consumers/" + group + "/offsets/" + topic + "/" + partition);
			return Long.parseLong(byteStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing node, non-numeric data and connection errors all end here as -1.
		return -1;
	}

	public String getLeaderForPartition(String topic,String partition) {
		try {
			String json = getDataForPath("/brokers/topics/" + topic + "/partitions/" + partition + "/state");
			String leader = JsonUtil.jsonObject(json).get("leader").getAsString();
			return leader;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return partition;
	}
	
	public List<String> getPartitions(String topic){
		try {
			List<String> partitions = getChildrenForPath("/brokers/topics/"+topic+"/partitions");
			List<String> leaderAndPartitions = new ArrayList<String>();
			for(String partition : partitions){
				String leader = getLeaderForPartition(topic,partition);
				// Partition "0" led by broker 1 gives "0-1".
				leaderAndPartitions.add(partition+"-"+leader);
			}
			return leaderAndPartitions;
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}
	
	public List<String> getGroupIds(){
		try {
			List<String> groups= getChildrenForPath("/consumers");
			return groups;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<String> getTopics(){
		try {
			logger.info("获取所有的topic");
			List<String> topics= getChildrenForPath("/brokers/topics");
			return topics;
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}
	
	private List<String> getChildrenForPath(String path) throws Exception {
		try {
			return client.getChildren().forPath(path);
		} catch (Throwable e) {
			return new ArrayList<String>();
		}
	}
	
	private String getDataForPath(String path) throws Exception {
		byte[] bytes = client.getData().forPath(path);
		return new String(bytes);
	}
	
	public static void main(String[] args) {
		String connectString = "dn01.example:2181,dn02.example:2181,dn03.example:2181";
		ZkUtil zk = new ZkUtil(connectString);
		Map<String,String> brokers = zk.brokers;
		String host = zk.getBroker("1");
		String group = "grouptest1";
		String topic = "topic_avro2";
		String partition = "0";
		System.out.println(brokers);
		LangUtil.println(brokers);
	}
	
	
	
	
}
