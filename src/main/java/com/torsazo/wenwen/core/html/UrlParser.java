/*
 * Classifies a url by prefix. Null or empty gives Empty, then the tel: and torsazo: prefixes are
 * checked case-sensitively, and anything else is Http.
 */
package com.torsazo.wenwen.core.html;

import com.torsazo.wenwen.core.util.StringUtil;

public class UrlParser {

	private String url = "";

	public UrlParser(String url) {
		this.url = url;
	}

	public UrlParseAction parse() {
		if (StringUtil.isNullOrEmpty(url))
			return UrlParseAction.Empty;
		if (url.startsWith("tel:"))
			return UrlParseAction.Tel;
		if (url.startsWith("torsazo:"))
			return UrlParseAction.Activity;
		return UrlParseAction.Http;
	}

}
