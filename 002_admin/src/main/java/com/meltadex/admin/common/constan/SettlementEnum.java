/*
 * Groups two settlement enums, each pairing a two-digit string code with a display name. Each also
 * offers a static code-to-name lookup and a code getter. The nested DataSource shares its simple
 * name with javax.sql.DataSource, so a file using both must qualify one.
 */
package com.meltadex.admin.common.constan;

/**
 * 结算单常量
 */
public class SettlementEnum {

    /**
     * 数据来源
     */
    public enum DataSource {
        /**
         * Codes skip "04", so getName("04") returns null.
         */
        ERP("01", "ERP"),
        OA("02", "OA"),
        XPLAN("03", "X计划"),
        DMZ("05", "DMZ");

        private String code, name;

        DataSource(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * 根据code获取name
         * @param code 编号
         * @return 名称，未知编号为 null
         */
        public static String getName(String code) {
            // Exact string match over all values: getName("03") gives "X计划", and unknown or null
            // codes give null.
            for (DataSource item : DataSource.values()) {
                if (item.code.equals(code)) {
                    return item.name;
                }
            }
            return null;
        }

        /**
         * Returns the code that is stored, not the display name.
         */
        public String getCode() {
            return code;
        }
    }

    /**
     * 结算单状态
     */
    public enum SettlementStatus {
        /**
         * Failure is "00", ahead of the normal flow from "01" to "07".
         */
        FAIL("00", "平台处理失败"),
        WAIT_UPLOAD("01", "待提交"),
        UPLOADED("02", "已提交"),
        ACCEPTED("03", "平台已接收"),
        OPENED("04", "已开票"),
        PART_OPENED("05", "部分开票"),
        CANCELLED("06", "已取消"),
        UNINVOICED("07", "不开票");

        private String code, name;

        SettlementStatus(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * 根据code获取name
         * @param code 编号
         * @return 名称，未知编号为 null
         */
        public static String getName(String code) {
            // getName("05") gives "部分开票"; unknown or null codes give null.
            for (SettlementStatus item : SettlementStatus.values()) {
                if (item.code.equals(code)) {
                    return item.name;
                }
            }
            return null;
        }

        /**
         * Returns the two-digit status code, such as "02" for UPLOADED.
         */
        public String getCode() {
            return code;
        }
    }
}
