package com.torsazo.wenwen.core.pinyin.format.exception;

/**
 * To indicate the combination of the HanyuPinyin output format is unsupported
 */
public class BadHanyuPinyinOutputFormatCombination extends Exception {

	/**
	 * A fixed id keeps the serialized form stable when this class changes.
	 */
	private static final long serialVersionUID = -8500822088036526862L;

	public BadHanyuPinyinOutputFormatCombination(String message) {
		super(message);
	}

}
