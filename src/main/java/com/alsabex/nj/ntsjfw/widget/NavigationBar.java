/*
 * Custom header bar that inflates its own layout and reads title and showBackButton from XML
 * attributes. Back finishes the hosting activity by its class name, and Home calls
 * ActivityManager.goMenu. Callers can later hide either button or change the title.
 */
package com.alsabex.nj.ntsjfw.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;

public class NavigationBar extends RelativeLayout{
	
	private Context  context;
	private String activityName;
	private boolean showBackButton;
	private ImageButton back;
	private ImageButton home;
	private TextView tvTitle;
	private String title;
	
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init(attrs);	
	}
	
	private void init(AttributeSet attrs) {
		//获取在xml文件中设置的属性值
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
		this.title = ta.getString(R.styleable.NavigationBar_title);
		// showBackButton defaults to true when the attribute is absent.
		this.showBackButton = ta.getBoolean(R.styleable.NavigationBar_showBackButton,true);
		// The TypedArray must be recycled once the values are read.
		ta.recycle();
		
		// The default Object.toString is "ClassName@hash", so the text before "@" is the host
		// activity's class name unless that class overrides toString.
		this.activityName = context.toString().split("@")[0];
		// attachToRoot is true, so the following findViewById calls find the inflated children.
		LayoutInflater.from(context).inflate(R.layout.navigationbar, this, true);
		this.back = (ImageButton)findViewById(R.id.btn_back);
		this.home = (ImageButton)findViewById(R.id.btn_home);
		this.tvTitle = (TextView)findViewById(R.id.txt_title);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.finishActivityByName(NavigationBar.this.activityName);
			}
		});
		
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.goMenu();
			}
		});
		
		if(!CommonUtil.isNull(this.title)){
			this.tvTitle.setText(this.title);
		}
		
		// The button's container is made INVISIBLE, which keeps its space so the title does not
		// shift; the hide methods use GONE, which removes the space.
		if(!showBackButton){
			((View) this.back.getParent()).setVisibility(INVISIBLE);
		}
	}
	
	public void hideHomeButton() {
		((View) this.home.getParent()).setVisibility(GONE);
	}
	
	public void hideBackButton() {
		((View) this.back.getParent()).setVisibility(GONE);
	}
	
	/**
	 * Replaces any title that was set from XML.
	 */
	public void setTitle(int resId){
		this.tvTitle.setText(resId);
	}
	
	public void setTitle(String str){
		this.tvTitle.setText(str);
	}
	
	
}
