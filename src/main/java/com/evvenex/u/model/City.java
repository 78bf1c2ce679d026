/*
 * A holder for one region record, with its own id and code and several parent links, all strings.
 * Only code and name can be read back. The other fields have setters only, so here they are just
 * stored.
 */
package com.evvenex.u.model;

/**
 * 省、市、区
 */
public class City {
	/**
	 * There are id-style parent fields (pid, parentid) and code-style ones (pcode, parentcode,
	 * ppcode); nothing here keeps them consistent.
	 */
	private String id;
	private String pid;
	private String code;
	private String pcode;
	private String regionCode;
	private String name;
	private String parentid;
	private String parentcode;
	private String remark;
	private String ppcode;
	private String active;
	private String isdel;

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setParentcode(String parentcode) {
		this.parentcode = parentcode;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPpcode(String ppcode) {
		this.ppcode = ppcode;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}
}
