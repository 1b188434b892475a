/*
 * start() first kills any node whose command line carries this checkout's data path, then waits
 * for port 9200 to be free and empties the run directory. It then launches the node in the
 * background and polls cluster health until green, and sets the started flag so later calls return
 * at once. Node processes are found by scanning /proc command lines, and that lookup also drives
 * the shutdown hook's stop().
 */
package com.evvilio.util.es;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The Elasticsearch 2.4.6 that the pom unpacks under target/, started once per test JVM on
 * 127.0.0.1:9200 by {@link #start()} and stopped by a shutdown hook when the JVM ends.
 */
public final class EsServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 9200;
	private static final File HOME = new File("target/elasticsearch-2.4.6");
	private static final File RUN = new File("target/es-run");
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		stop(); // one left by an earlier, killed run of this checkout (found by its data path)
		// Probes up to 300 times, each probe being a connect of up to 500 ms plus a 1 s sleep, for
		// whatever holds the port to release it.
		for (int i = 0; busy(); i++) {
			if (i == 300) {
				throw new IllegalStateException("127.0.0.1:9200 stays in use");
			}
			Thread.sleep(1000);
		}
		// Emptying the run directory removes data from an earlier node, so each JVM's node starts
		// with an empty cluster.
		delete(RUN);
		RUN.mkdirs();
		ProcessBuilder pb = new ProcessBuilder("bin/elasticsearch", "-Des.insecure.allow.root=true",
				"-Des.network.host=" + HOST, "-Des.http.port=" + PORT, "-Des.path.data=" + abs("data"),
				"-Des.path.logs=" + abs("logs"), "-Des.index.number_of_replicas=0", "-Des.index.number_of_shards=1",
				"-Des.discovery.zen.ping.multicast.enabled=false", "-Des.script.inline=true",
				"-Des.cluster.routing.allocation.disk.threshold_enabled=false", "-d");
		pb.directory(HOME).redirectErrorStream(true).redirectOutput(new File(RUN, "console.log"));
		pb.environment().put("ES_GC_OPTS", "-XX:+UseSerialGC");
		pb.environment().put("ES_HEAP_SIZE", "512m");
		// The hook is registered before the launch so that a node started here is stopped even if
		// the health wait below throws.
		Runtime.getRuntime().addShutdownHook(new Thread(EsServer::stop));
		// With -d the launch script puts the node in the background, so waitFor returns the
		// script's exit code instead of blocking for the node's lifetime.
		if (pb.start().waitFor() != 0) {
			throw new IllegalStateException("bin/elasticsearch failed, see " + RUN + "/console.log");
		}
		// Tries up to 240 times with 500 ms sleeps, on top of each request's own 1 s server-side
		// wait; after 20 tries it also stops early once no process with this data path remains,
		// meaning the node died during startup.
		for (int i = 0; !green(); i++) {
			if (i == 240 || (i > 20 && pids().isEmpty())) {
				throw new IllegalStateException("Elasticsearch not green, see " + RUN + "/logs");
			}
			Thread.sleep(500);
		}
		started = true;
	}

	private static String abs(String dir) {
		return new File(RUN, dir).getAbsolutePath();
	}

	private static boolean busy() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(HOST, PORT), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean green() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT
					+ "/_cluster/health?wait_for_status=green&timeout=1s").openConnection();
			try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
				// The \A delimiter makes the scanner return the whole response body as one token.
				return sc.useDelimiter("\\A").next().contains("\"status\":\"green\"");
			}
		} catch (Exception e) {
			// Connection failures and error statuses, for which getInputStream throws, all count
			// as not green, so the caller keeps polling.
			return false;
		}
	}

	/** The pids of Elasticsearch nodes started with this checkout's data path. */
	private static List<String> pids() throws Exception {
		List<String> pids = new ArrayList<>();
		// /proc/<pid>/cmdline separates arguments with NUL bytes, so wrapping the option in \0
		// matches it only as a whole argument, not as the prefix of a longer path.
		String mark = "\0-Des.path.data=" + abs("data") + "\0";
		for (File p : new File("/proc").listFiles()) {
			// Only all-digit entries under /proc are process directories.
			if (p.getName().matches("\\d+") && cmdline(p.getName()).contains(mark)) {
				pids.add(p.getName());
			}
		}
		return pids;
	}

	private static String cmdline(String pid) {
		try {
			return new String(Files.readAllBytes(new File("/proc/" + pid + "/cmdline").toPath()), "UTF-8");
		} catch (Exception e) {
			// A process that exits between the listing and the read gives an empty string, which
			// stop() takes to mean the process is gone.
			return "";
		}
	}

	private static void stop() {
		try {
			for (String pid : pids()) {
				// Sends the default TERM signal, then polls every 250 ms; after 120 polls, about
				// 30 s, it sends kill -9 and keeps polling until the cmdline file is empty or
				// gone.
				new ProcessBuilder("kill", pid).start().waitFor();
				for (int i = 0; cmdline(pid).length() > 0; i++) {
					if (i == 120) {
						new ProcessBuilder("kill", "-9", pid).start().waitFor();
					}
					Thread.sleep(250);
				}
			}
		} catch (Exception e) {
			// Errors are only printed because this runs both at the start and from the shutdown
			// hook.
			e.printStackTrace();
		}
	}

	/**
	 * Deletes children before the directory itself, since File.delete fails on a non-empty
	 * directory; a missing path does nothing because listFiles returns null.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
