/*
 * Holds one order record as flat fields, each read and written through a plain accessor. The
 * fields cover order identifiers, payment and delivery flags, contact details, clientid,
 * clientname and related fields, money amounts, and one item's details. Most values are strings
 * stored as given, apart from a few ints and two longs. Three float overloads at the end turn
 * numbers into the string form that the price fields hold.
 */
package com.evvenex.u.model;

public class OrderModel {
	/**
	 * Fields carry no access modifier, so other classes in this package can read or change them
	 * directly without the setters.
	 */
	int id;// 主键ID
	/**
	 * The order number is a long, so it can go past int range, up to 2^63 minus 1.
	 */
	long ordercode;// 订单号
	int userid;// 用户ID
	String inserttime;// 插入时间
	int status;// 订单状态
	int payment;// 支付方式
	int delivery;// 配送方式
	/**
	 * These flags are ints with no allowed values enforced here; each setter stores whatever it
	 * gets.
	 */
	int has_deliveried;// 是否已送货
	int has_paid;// 是否已付款
	int has_dispatched;// 是否已调度
	int siteid;// 客户端站点系统ID
	String order_contact;// 用户联系人
	/**
	 * The contact phone is held as a numeric long here, while tel below is a String.
	 */
	long order_tel;// 用户联系电话
	String order_domain;// 用户所在地区系统ID
	String order_address;// 用户联系地址
	/**
	 * The client fields are strings even for the id, unlike userid and siteid, which are ints.
	 */
	String clientid;
	String clientname;
	String contact;// 联系人
	String logo;
	String tel;
	String pushid;
	String address;
	/**
	 * Opening and closing times and the other time fields are strings with no format checked here.
	 */
	String stime;// 每天几点开始营业
	String etime;// 每天几点结束营业
	String score;
	String svtime;// 配送时长
	String confirmtime;// 报价时间
	String deliverytime;// 逻辑/物理配送时长
	String remark;
	String isappraise;
	String presell_discount;
	/**
	 * Price, discount, voucher and total fields are strings, so any arithmetic on them needs
	 * parsing by the caller; the float setters below are the only conversions in this class.
	 */
	String price;
	String discount;
	String gift;
	String voucher;// 代金
	String voucherid;// 使用的代金ID
	String payprice;// 订单总额
	String custprice;
	/**
	 * ordercount is a string count of product kinds, so compare it as a number only after parsing.
	 */
	String ordercount;// 购买的商品种数
	/**
	 * itemList holds the whole item list as one string, while the item-prefixed fields below hold
	 * a single item's values; nothing in this class parses one into the other.
	 */
	String itemList;// 订单中的商品
	String itemId;// 商品的系统id
	String itemSkuid;// SKU NO
	String itemSkuname;// SKU的名称
	String itemClientid;
	String itemFeature;// 简单描述
	String itemAvgweight;
	String itemAvgnum;
	String itemSpec;// 规格说明
	String itemImgurl;
	String itemPrice;// 订单内该商品的单价
	String itemOrdercount;// 订单内购买该商品的数量
	/**
	 * Nothing here checks that itemTotal equals itemPrice times itemOrdercount; all three are
	 * independent strings.
	 */
	String itemTotal;// 订单内购买该商品的总价
	String itemRemark;
	String distributerid;
	String appointment;// 配送时间预约
	String domain;
	String delivery_fee;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the long order number unchanged; it is 0 when never set.
	 */
	public long getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(long ordercode) {
		this.ordercode = ordercode;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getInserttime() {
		return inserttime;
	}

	/**
	 * The insert time is stored as the given string, without parsing.
	 */
	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any int is accepted as a status; no transitions between statuses are checked.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public int getDelivery() {
		return delivery;
	}

	public void setDelivery(int delivery) {
		this.delivery = delivery;
	}

	public int getHas_deliveried() {
		return has_deliveried;
	}

	/**
	 * setHas_deliveried stores any int; what each value means is left to callers.
	 */
	public void setHas_deliveried(int has_deliveried) {
		this.has_deliveried = has_deliveried;
	}

	public int getHas_paid() {
		return has_paid;
	}

	public void setHas_paid(int has_paid) {
		this.has_paid = has_paid;
	}

	public int getHas_dispatched() {
		return has_dispatched;
	}

	public void setHas_dispatched(int has_dispatched) {
		this.has_dispatched = has_dispatched;
	}

	public int getSiteid() {
		return siteid;
	}

	public void setSiteid(int siteid) {
		this.siteid = siteid;
	}

	public String getOrder_contact() {
		return order_contact;
	}

	public void setOrder_contact(String order_contact) {
		this.order_contact = order_contact;
	}

	/**
	 * order_tel is 0 when never set, as is every int and long field here, while String fields stay
	 * null.
	 */
	public long getOrder_tel() {
		return order_tel;
	}

	public void setOrder_tel(long order_tel) {
		this.order_tel = order_tel;
	}

	public String getOrder_domain() {
		return order_domain;
	}

	public void setOrder_domain(String order_domain) {
		this.order_domain = order_domain;
	}

	public String getOrder_address() {
		return order_address;
	}

	public void setOrder_address(String order_address) {
		this.order_address = order_address;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getClientname() {
		return clientname;
	}

	public void setClientname(String clientname) {
		this.clientname = clientname;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSvtime() {
		return svtime;
	}

	public void setSvtime(String svtime) {
		this.svtime = svtime;
	}

	public String getConfirmtime() {
		return confirmtime;
	}

	public void setConfirmtime(String confirmtime) {
		this.confirmtime = confirmtime;
	}

	public String getDeliverytime() {
		return deliverytime;
	}

	public void setDeliverytime(String deliverytime) {
		this.deliverytime = deliverytime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsappraise() {
		return isappraise;
	}

	public void setIsappraise(String isappraise) {
		this.isappraise = isappraise;
	}

	public String getPresell_discount() {
		return presell_discount;
	}

	public void setPresell_discount(String presell_discount) {
		this.presell_discount = presell_discount;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * setPrice(String) is also the target of the float overload below, so both paths end in the
	 * same field; setDiscount and setCustprice follow the same pattern.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getVoucherid() {
		return voucherid;
	}

	public void setVoucherid(String voucherid) {
		this.voucherid = voucherid;
	}

	public String getPayprice() {
		return payprice;
	}

	public void setPayprice(String payprice) {
		this.payprice = payprice;
	}

	public String getCustprice() {
		return custprice;
	}

	public void setCustprice(String custprice) {
		this.custprice = custprice;
	}

	public String getOrdercount() {
		return ordercount;
	}

	public void setOrdercount(String ordercount) {
		this.ordercount = ordercount;
	}

	public String getItemList() {
		return itemList;
	}

	public void setItemList(String itemList) {
		this.itemList = itemList;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemSkuid() {
		return itemSkuid;
	}

	public void setItemSkuid(String itemSkuid) {
		this.itemSkuid = itemSkuid;
	}

	public String getItemSkuname() {
		return itemSkuname;
	}

	public void setItemSkuname(String itemSkuname) {
		this.itemSkuname = itemSkuname;
	}

	public String getItemClientid() {
		return itemClientid;
	}

	public void setItemClientid(String itemClientid) {
		this.itemClientid = itemClientid;
	}

	public String getItemFeature() {
		return itemFeature;
	}

	public void setItemFeature(String itemFeature) {
		this.itemFeature = itemFeature;
	}

	public String getItemAvgweight() {
		return itemAvgweight;
	}

	public void setItemAvgweight(String itemAvgweight) {
		this.itemAvgweight = itemAvgweight;
	}

	public String getItemAvgnum() {
		return itemAvgnum;
	}

	public void setItemAvgnum(String itemAvgnum) {
		this.itemAvgnum = itemAvgnum;
	}

	public String getItemSpec() {
		return itemSpec;
	}

	public void setItemSpec(String itemSpec) {
		this.itemSpec = itemSpec;
	}

	public String getItemImgurl() {
		return itemImgurl;
	}

	public void setItemImgurl(String itemImgurl) {
		this.itemImgurl = itemImgurl;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public String getItemOrdercount() {
		return itemOrdercount;
	}

	public void setItemOrdercount(String itemOrdercount) {
		this.itemOrdercount = itemOrdercount;
	}

	public String getItemTotal() {
		return itemTotal;
	}

	public void setItemTotal(String itemTotal) {
		this.itemTotal = itemTotal;
	}

	public String getItemRemark() {
		return itemRemark;
	}

	public void setItemRemark(String itemRemark) {
		this.itemRemark = itemRemark;
	}

	public String getAppointment() {
		return appointment;
	}

	public void setAppointment(String appointment) {
		this.appointment = appointment;
	}

	/**
	 * Like clientid, distributerid is a string id, whereas id, userid and siteid are ints.
	 */
	public String getDistributerid() {
		return distributerid;
	}

	public void setDistributerid(String distributerid) {
		this.distributerid = distributerid;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	/* 预售订单 */
	String cashBack;// 返现金额

	/**
	 * Returns null until setCashBack is called; the amount is text, like the other money fields.
	 */
	public String getCashBack() {
		return cashBack;
	}

	public void setCashBack(String cashBack) {
		this.cashBack = cashBack;
	}

	/**
	 * Converts with String.valueOf and passes the result to the String setter, so
	 * setCustprice(12.5f) stores "12.5" and setCustprice(10f) stores "10.0".
	 */
	public void setCustprice(float custprice) {
		setCustprice(String.valueOf(custprice));
	}

	/**
	 * Uses the same conversion for discount: setDiscount(0.8f) stores "0.8", because
	 * String.valueOf(float) prints the shortest decimal that reads back as the same float.
	 */
	public void setDiscount(float discount) {
		setDiscount(String.valueOf(discount));
	}

	/**
	 * Uses the same conversion for price; large values come out in exponent form, so
	 * setPrice(1.0E7f) stores "1.0E7".
	 */
	public void setPrice(float price) {
		setPrice(String.valueOf(price));
	}
}
