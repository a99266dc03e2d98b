package com.welrilio.wfx.launch;

/**
 * The clone-engine part of the server's global config: "vmInfo": {"count": n, "pkgName": "..."},
 * the package that hosts the engine and how many spaces it runs.
 */
public class VmConfigBean {

    private VmInfo vmInfo;

    public VmInfo getVmInfo() {
        return vmInfo;
    }

    public void setVmInfo(VmInfo vmInfo) {
        this.vmInfo = vmInfo;
    }

    @Override
    public String toString() {
        return "VmConfigBean{vmInfo=" + vmInfo + "}";
    }

    /** The engine host package and its number of spaces. */
    public static class VmInfo {
        private int count;
        private String pkgName;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        public String toString() {
            return "VmInfo{count=" + count + ", pkgName=" + pkgName + "}";
        }
    }
}
