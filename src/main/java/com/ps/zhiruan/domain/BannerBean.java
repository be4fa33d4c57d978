/*
 * Holds a list of banner entries, each with display, ordering and link fields kept as strings,
 * plus an int check that starts at 0.
 */
package com.ps.zhiruan.domain;

import java.util.List;

public class BannerBean {
    public List<BannerItem> list;

    public class BannerItem {
        public String title;
        public String createtime;
        public String sort;
        public String img;
        public String type_value;
        public String is_show;
        public String id;
        public String type;
        public String detail_img;
        public String cat_id;
        public String href;
        public int check = 0;
    }

}
