/*
 * Groups constants for ERP sales details; for now it only holds the deal_sign flag codes.
 */
package com.meltadex.admin.common.constan;

/**
 * ERP 销售明细常量
 */
public class ErpDetailsConst {

    /**
     * 处理标识 deal_sign
     */
    public enum DealSignType {
        /** 未处理 */
        TYPE_UNPROCESSED(0);

        /**
         * Integer stored in the deal_sign column; 0 means unprocessed.
         */
        private int code;

        DealSignType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
