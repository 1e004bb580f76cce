/*
 * Holds an upgrade response: an integer code and a result that lists target URLs and package
 * entries, each entry giving one package's type, version, force and silence flags, download URL,
 * size and md5 text. UpgradeResult and PackageInfo are inner, non-static classes, so creating one
 * needs an enclosing UpgradeInfoRsp instance, as in rsp.new PackageInfo(). toString on the
 * response calls the result's toString, which in turn calls each PackageInfo's toString through
 * the list.
 */
package com.quadanex.cleanrobot.bean;

import java.util.ArrayList;
import java.util.Arrays;

public class UpgradeInfoRsp {
    private int code;
    private UpgradeResult result;

    public int getCode() {
        return code;
    }

    public UpgradeResult getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(UpgradeResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "UpgradeInfoRsp{" +
                "code=" + code +
                ", result=" + result +
        '}';
    }

    /**
     * Any field may stay null when never set; toString then prints targetUrls=null and
     * packageList=null instead of failing.
     */
    public class UpgradeResult {
        private String[] targetUrls;
        private ArrayList<PackageInfo> packageList;

        public ArrayList<PackageInfo> getPackageList() {
            return packageList;
        }

        public String[] getTargetUrls() {
            return targetUrls;
        }

        public void setPackageList(ArrayList<PackageInfo> packageList) {
            this.packageList = packageList;
        }

        public void setTargetUrls(String[] targetUrls) {
            this.targetUrls = targetUrls;
        }

        @Override
        public String toString() {
            // Arrays.toString is needed for the array, whose own toString gives only a type and
            // hash; two URLs print as [u1, u2].
            return "{" +
                    "targetUrls=" + Arrays.toString(targetUrls) +
                    ", packageList=" + packageList +
                    '}';
        }
    }

    public class PackageInfo {
        /**
         * Fields start at 0, false and null until their setters run, so an unset size reads 0 and
         * an unset force reads false.
         */
        private String packageType;
        private int version;
        private boolean force;
        private boolean silence;
        private String downloadUrl;
        private int size;
        private String md5;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getMd5() {
            return md5;
        }

        public String getPackageType() {
            return packageType;
        }

        public int getSize() {
            return size;
        }

        public int getVersion() {
            return version;
        }

        public boolean isForce() {
            return force;
        }

        public boolean isSilence() {
            return silence;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setPackageType(String packageType) {
            this.packageType = packageType;
        }

        public void setSilence(boolean silence) {
            this.silence = silence;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "{" +
                    "packageType='" + packageType + '\'' +
                    ", version=" + version +
                    ", force=" + force +
                    ", silence=" + silence +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", size=" + size +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }
}
