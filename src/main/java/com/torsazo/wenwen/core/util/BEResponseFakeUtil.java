/*
 * Builds a BEResponse locally, shaped like a backend reply, so the app can show a result for a
 * style without a server answer. fakeBEResponseToStyle nests one Response whose direct Answer
 * holds a Header and body items, and each of these is made by a helper that fills fields only for
 * the "web_one" style. For that style the result is a one-item scroll-view page linking to a web
 * search for text. For any other style the objects keep their defaults and the body gets no item.
 */
package com.torsazo.wenwen.core.util;

import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.be.Header;
import com.torsazo.wenwen.core.entity.be.More;
import com.torsazo.wenwen.core.entity.be.Page;
import com.torsazo.wenwen.core.entity.be.Response;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BEResponseFakeUtil {

	/**
	 * style must not be null, since every helper calls style.equals on it; status is set to
	 * "success" whatever the style.
	 */
	public static BEResponse fakeBEResponseToStyle(String style, String text) {
		BEResponse beResponse = new BEResponse();
		beResponse.status = "success";
		beResponse.content.add(fakeResponse(style, text));
		return beResponse;
	}

	private static Response fakeResponse(String style, String text) {
		Response response = new Response();
		response.direct = fakeAnswer(style, text);
		return response;
	}

	private static Header fakeHeader(String style, String text) {
		Header header = new Header();
		if (style.equals("web_one")) {
			header.schema = "scrollview";
			header.task = "other";
			header.query = text;
			header.task_name = "搜索";
			header.type = style;
			header.more = fakeMore(style);
			// Reads the last location stored by the BaiduLocationManager singleton, so the header
			// address reflects whatever position was last updated.
			header.address = BaiduLocationManager.getInstance()
					.getBaiduLastUpdateLocation().getFormAddress();
			header.page = fakePage(style);
		}
		return header;
	}

	private static Page fakePage(String style) {
		Page page = new Page();
		if (style.equals("web_one")) {
			page.total = 1;
			page.length = 1;
		}
		return page;
	}

	private static More fakeMore(String style) {
		More more = new More();
		if (style.equals("web_one")) {
			more.show_number = 1;
		}
		return more;
	}

	private static Answer fakeAnswer(String style, String text) {
		Answer answer = new Answer();
		answer.header = fakeHeader(style, text);
		if (style.equals("web_one")) {
			answer.body.add(fakeAnswerItem(style, text));
		}
		return answer;
	}

	private static AnswerItem fakeAnswerItem(String style, String text) {
		AnswerItem answerItem = new AnswerItem();
		if (style.equals("web_one")) {
			answerItem.title = "百度";
			// A null text is left as is, and string concatenation then appends "null" to the link.
			String encodedText = text;
			if (text != null) {
				try {
					// Encoding turns text such as "a b&c" into "a+b%26c", so spaces and reserved
					// characters cannot break the query string.
					encodedText = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
			answerItem.link_url = "http://www.baidu.com/s?wd=" + encodedText;
		}
		return answerItem;
	}

}
