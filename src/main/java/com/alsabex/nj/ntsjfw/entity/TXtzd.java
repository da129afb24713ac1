/*
 * Maps parameter-dictionary rows to the T_XTZD table, with string primary key XTZDID and columns
 * for name, key, parent id and sort value PX. SjfwDatabase looks rows up by XTZDKEY and PARENTID.
 * All members are plain accessors.
 */
package com.alsabex.nj.ntsjfw.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="T_XTZD")
public class TXtzd {
	
	@Id(column="XTZDID")
	private String xtzdId;
	@Property(column="XTZDMC")
	private String xtzdMc;
	@Property(column="XTZDKEY")
	private String xtzdKey;
	@Property(column="PARENTID")
	private String parentId;
	/**
	 * The boxed Integer lets PX hold null.
	 */
	@Property(column="PX")
	private Integer px;
	
	
	public String getXtzdId() {
		return xtzdId;
	}
	public void setXtzdId(String xtzdId) {
		this.xtzdId = xtzdId;
	}
	public String getXtzdMc() {
		return xtzdMc;
	}
	public void setXtzdMc(String xtzdMc) {
		this.xtzdMc = xtzdMc;
	}
	public String getXtzdKey() {
		return xtzdKey;
	}
	public void setXtzdKey(String xtzdKey) {
		this.xtzdKey = xtzdKey;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public Integer getPx() {
		return px;
	}
	public void setPx(Integer px) {
		this.px = px;
	}

}
