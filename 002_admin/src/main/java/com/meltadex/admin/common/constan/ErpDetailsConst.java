package com.meltadex.admin.common.constan;

/**
 * ERP 销售明细常量
 */
public class ErpDetailsConst {

    /**
     * 处理标识 deal_sign
     */
    public enum DealSignType {
        TYPE_UNPROCESSED(0, "未处理"),
        TYPE_PROCESSED(1, "已处理"),
        TYPE_ERROR(2, "处理失败");

        private int code;
        private String name;

        DealSignType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
