/*
 * Serializable holder for a list of design templates, each with an image URL, kind and parent kind
 * ids, template id, keywords and title.
 */
package com.ps.zhiruan.domain;

import java.io.Serializable;
import java.util.List;

public class HbBean implements Serializable {

    public List<PddRpBeanItem> queryDesignTemplateBeanList;

    public class PddRpBeanItem implements Serializable {
        public String designTemplateImageUrl;
        public String designKindId;
        public String parentKindId;
        public String designTemplateId;
        public String keywords;
        public String templateTitle;
    }
}
