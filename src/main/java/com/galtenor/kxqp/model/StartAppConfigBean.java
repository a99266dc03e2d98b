package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The server's start-app config (parsed by gson): per package, the tip to show before the clone
 * starts and that tip's id.
 */
public class StartAppConfigBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String pkg;
        private int tip_id;
        private TipBean tip;

        public String getPkg() {
            return pkg;
        }

        public int getTip_id() {
            return tip_id;
        }

        public TipBean getTip() {
            return tip;
        }

        /**
         * The tip shown before start; a tip_id of 0 marks it as already seen.
         */
        public static class TipBean {

            private int tip_id;
            private String title;
            private String content;

            public void setTip_id(int tip_id) {
                this.tip_id = tip_id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            @Override
            public String toString() {
                return "TipBean{tip_id=" + tip_id + ", title='" + title + "'}";
            }
        }
    }
}
