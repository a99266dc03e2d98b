package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The start-app tips already used on this device, kept as JSON: package and tip id of each.
 */
public class UsedStartAppConfigBean {

    private List<UsedDataBean> data;

    public List<UsedDataBean> getData() {
        return data;
    }

    public void setData(List<UsedDataBean> data) {
        this.data = data;
    }

    public static class UsedDataBean {

        private String pkg;
        private int tip_id;

        public UsedDataBean(String pkg, int tip_id) {
            this.pkg = pkg;
            this.tip_id = tip_id;
        }

        public String getPkg() {
            return pkg;
        }

        public int getTip_id() {
            return tip_id;
        }
    }
}
