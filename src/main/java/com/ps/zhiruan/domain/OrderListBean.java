/*
 * Holds a list of order items whose fields, including times, price, payment method and status, are
 * all strings, so any numeric use needs parsing.
 */
package com.ps.zhiruan.domain;

import java.util.List;

public class OrderListBean {//订单对象
    public List<Item> list;

    public class Item {
        public String id;
        public String pay_time;
        public String create_time;
        public String user_id;
        public String order_num;
        public String title;
        public String design_id;
        public String type;
        public String allprice;
        public String pay_method;
        public String status;
        public String remark;
        public String photo_url;
    }
}
