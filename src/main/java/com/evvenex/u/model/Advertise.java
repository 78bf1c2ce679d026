package com.evvenex.u.model;

/**
 * 轮播图片 (与首页广告同一模型)
 */
public class Advertise extends AdvertiseModel {
}
