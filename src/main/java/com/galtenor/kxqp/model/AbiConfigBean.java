package com.galtenor.kxqp.model;

import java.util.List;

/**
 * Server ABI config (parsed by gson): which packages the 64-bit and 32-bit engines support, and
 * the downloadable APK of each such package.
 */
public class AbiConfigBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AbiConfigBean{code=" + code + ", data=" + data + '}';
    }

    public static class DataBean {

        private List<String> support64pkg;
        private List<String> support32pkg;
        private List<PkgBean> pkg64List;
        private List<PkgBean> pkg32List;

        public List<String> getSupport64pkg() {
            return support64pkg;
        }

        public List<String> getSupport32pkg() {
            return support32pkg;
        }

        public List<PkgBean> getPkg64List() {
            return pkg64List;
        }

        public List<PkgBean> getPkg32List() {
            return pkg32List;
        }

        @Override
        public String toString() {
            return "DataBean{support64pkg=" + support64pkg + ", support32pkg=" + support32pkg
                    + ", pkg64List=" + pkg64List + ", pkg32List=" + pkg32List + '}';
        }

        /**
         * One downloadable APK: bit is "0" for a 64-bit and "1" for a 32-bit build; ver and size
         * (bytes) are decimal strings.
         */
        public static class PkgBean {

            private String pkg;
            private String ver;
            private String bit;
            private String md5;
            private String down_url;
            private String size;

            public String getPkg() {
                return pkg;
            }

            public String getVer() {
                return ver;
            }

            public String getBit() {
                return bit;
            }

            public String getMd5() {
                return md5;
            }

            public String getDown_url() {
                return down_url;
            }

            public String getSize() {
                return size;
            }

            @Override
            public String toString() {
                return "PkgBean{pkg='" + pkg + "', ver='" + ver + "', bit='" + bit + "', md5='" + md5
                        + "', down_url='" + down_url + "', size='" + size + "'}";
            }
        }
    }
}
