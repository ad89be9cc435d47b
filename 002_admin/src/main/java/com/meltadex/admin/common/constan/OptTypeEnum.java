/*
 * Lists callback operation kinds under string codes "0" to "5", each with a Chinese description,
 * such as "3" for a normal issuing callback.
 */
package com.meltadex.admin.common.constan;

public enum OptTypeEnum {
    CANCEL_CALLBACK("0","作废发票反馈"),
    UPLOAD_FAIL_CALLBACK("1","上传结算单失败反馈"),
    REDRUSH_CALLBACK("2","红冲发票反馈"),
    OPEN_CALLBACK("3","正常开票反馈"),
    CANCEL_FAIL_CALLBACK("4","作废失败反馈"),
    REDRUSH_FAIL_CALLBACK("5","红冲失败反馈")
    ;

    public static String getName(String code){
        for (OptTypeEnum item : OptTypeEnum.values()) {
            // The comparison is exact and case-sensitive, with the constant's code as the
            // receiver, so a null argument returns null instead of throwing.
            if (item.getCode().equals(code)) {
                return item.name;
            }
        }
        return null;
    }

    private String code;
    private String name;
    public String getCode(){
        return this.code;
    }
    public String getName() {
        return this.name;
    }
    private OptTypeEnum(String code, String name){
        this.code=code;
        this.name=name;
    }

    @Override
    public String toString() {
        return "OptTypeEnum(code=" + this.getCode() + ", name=" + this.getName() + ")";
    }
}
