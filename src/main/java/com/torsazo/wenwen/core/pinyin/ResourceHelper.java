/*
 * Opens a classpath resource, resolved against this class's package, as a buffered input stream.
 */
package com.torsazo.wenwen.core.pinyin;

import java.io.BufferedInputStream;

class ResourceHelper {

	static BufferedInputStream getResourceInputStream(String resourceName) {
		BufferedInputStream bis = new BufferedInputStream(ResourceHelper.class
				.getResourceAsStream(resourceName));
		return bis;
	}
}
