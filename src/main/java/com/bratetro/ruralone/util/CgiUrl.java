/*
 * Holds the fixed page addresses for the app's home, promotions, cart, category and user pages as
 * static constants, so callers can read them without creating an instance.
 */
package com.bratetro.ruralone.util;

public class CgiUrl {

	/**
	 * 首页URL
	 */
	public static final String HOME = "http://app.shop.example/tzyh/sx/Index_index.html";
	/**
	 * 优惠活动URL
	 */
	public static final String ACTIVITIES = "http://app.shop.example/tzyh/sx/Not_open.html";
	/**
	 * 购物车URL
	 */
	public static final String CART = "http://app.shop.example/tzyh/sx/Cart_index.html";
	/**
	 * 商品分类URL
	 */
	public static final String SORT = "http://app.shop.example/tzyh/sx/Goods_goods_allList.html";
	/**
	 * 我的URL
	 */
	public static final String MY = "http://app.shop.example/tzyh/sx/Users_index.html";
}
