package com.norranex.driver;

//订单详情
public class MyOrderDetailUI {
}
