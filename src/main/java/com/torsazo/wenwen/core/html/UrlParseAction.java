package com.torsazo.wenwen.core.html;

public enum UrlParseAction {
	Tel, /* tel: */
	Http, /* any other non-empty url */
	Activity, /* torsazo: */
	Empty;
}
