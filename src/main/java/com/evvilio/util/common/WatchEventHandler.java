/*
 * Callback interface that receives a path and its file-system watch event.
 */
package com.evvilio.util.common;

import java.nio.file.Path;
import java.nio.file.WatchEvent;

public interface WatchEventHandler {
	public void handle(Path path, WatchEvent<Path> pathWatchEvent);
}
