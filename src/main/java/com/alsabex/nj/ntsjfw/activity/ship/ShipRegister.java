package com.alsabex.nj.ntsjfw.activity.ship;

import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;

/**
 * 电子申报（待完成）
 */
public class ShipRegister extends AppBaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.ship_register;
	}

	@Override
	protected void setupView() {
	}

	@Override
	protected void initializData() {
	}
}
