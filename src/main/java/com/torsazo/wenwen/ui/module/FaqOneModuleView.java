/*
 * Supplies the help-and-support card, whose content comes entirely from the card_faqone layout;
 * constructLayout adds nothing, so the card shows only what that layout defines, at full width and
 * content height.
 */
package com.torsazo.wenwen.ui.module;

import android.widget.RelativeLayout;

import com.torsazo.cmww2.R;

/**
 * faqone，定义帮助支持的界面。
 */
public class FaqOneModuleView extends AbstractModuleView {

	private static final String TYPE = "faq_one";

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.card_faqone;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return mLayoutParams;
	}

	/**
	 * 获取当前模块的名字
	 */
	@Override
	public String getType() {
		return TYPE;
	}
}
