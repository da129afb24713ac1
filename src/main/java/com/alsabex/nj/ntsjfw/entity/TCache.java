/*
 * A row object for table T_CACHE, mapped through the afinal annotations: ID is the key, CACHETYPE
 * names the kind of entry and CONTENT holds its JSON text. toJSONObject parses content again on
 * each call and expects a JSON object, while ShipRegister parses the content of such rows as
 * arrays.
 */
package com.alsabex.nj.ntsjfw.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 本地缓存：类型（CACHETYPE）与JSON内容；id自增
 */
@Table(name="T_CACHE")
public class TCache {

	@Id(column="ID")
	private Integer id;
	@Property(column="CACHETYPE")
	private String type;
	@Property(column="CONTENT")
	private String content;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public JSONObject toJSONObject() {
		return JSON.parseObject(content);
	}
}
