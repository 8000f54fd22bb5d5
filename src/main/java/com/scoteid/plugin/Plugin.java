package com.scoteid.plugin;

import com.scoteid.reader.Reader;
import com.scoteid.runner.ReadEventListener;

// A plug-in, named in META-INF/services/com.scoteid.plugin.Plugin of a jar in <documentRoot>/plugins.
public interface Plugin extends ReadEventListener {

	Reader getReader();

	void shutdown();
}
