package com.galtenor.kxqp.model;

/**
 * Server info about the helper (assistant) APK (parsed by gson): version, download address, MD5
 * and the update prompt.
 */
public class AssistantInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AssistantInfoBean{data=" + data + '}';
    }

    /**
     * ver_code is a decimal string; is_force is "1" (prompt, may be muted) or "2" (always prompt).
     */
    public static class DataBean {

        private String ver_code;
        private String is_force;
        private String up_msg;
        private String down_url;
        private String size;
        private String md5;

        public String getVer_code() {
            return ver_code;
        }

        public String getIs_force() {
            return is_force;
        }

        public String getUp_msg() {
            return up_msg;
        }

        public String getDown_url() {
            return down_url;
        }

        public String getSize() {
            return size;
        }

        public String getMd5() {
            return md5;
        }

        @Override
        public String toString() {
            return "DataBean{ver_code='" + ver_code + "', is_force='" + is_force + "', up_msg='" + up_msg
                    + "', down_url='" + down_url + "', size='" + size + "', md5='" + md5 + "'}";
        }
    }
}
