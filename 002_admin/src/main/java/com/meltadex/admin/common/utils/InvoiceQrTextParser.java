/*
 * Turns the comma-separated text read from an invoice QR code into an InvoiceQrTextBean, and can
 * also validate it into a JsonResult. parser splits the text, rejects blank or too-short input and
 * returns null for type "03". Otherwise it copies code, number, amount and date by position, then
 * sets the invoice type, check code and cipher from positions 6 and 7 according to the type at
 * position 1. parserAndCheck runs parser and adds a message for each required field that is blank
 * for the resolved type. It returns code "0" with the bean only when no message was added. main
 * only prints one sample parse.
 */
package com.meltadex.admin.common.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Splitter;
import com.meltadex.admin.common.constan.InvoiceQrTextBean;
import com.meltadex.admin.common.constan.InvoiceTypeEnum;
import com.meltadex.admin.common.domain.JsonResult;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发票二维码文本解析工具
 */
public class InvoiceQrTextParser {

    private static final Logger log = LoggerFactory.getLogger(InvoiceQrTextParser.class);

    /**
     * Minimum count of split pieces. With its trailing comma, the sample "01,04,...,865b," splits
     * into nine pieces: eight values and an empty tail.
     */
    private static final int INVOICE_QR_TEXT_LENGTH = 8;//发票二维码文本总长度

    private static final String INVOICE_QR_TEXT_SEPARATOR = ","; //发票二维码文本分隔符


    /**
     * Joda formatters are immutable and thread-safe, so one static instance is shared across all
     * calls.
     */
    private static DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyyMMdd");

    public static void main(String[] args) {
        //专用发票(增值税)测试数据
        String t1 = "01,01,4403172130,50756616,1203.77,20180404,5EFF,";
        //普通发票(增值税)测试数据
        String t2 = "01,04,3300164320,30856012,318.10,20180508,11475938679360667598,865b,";

        //普通发票(增值税)测试数据
        String t3 = "01,04,3300164320,30856012,318.10,20180508,11475938679360667598,865b,";

        //电子发票(增值税)测试数据
        String t4 =  "01,10,031001700311,50756616,1203.77,20180404,11475938679360667598,5EFF,";

        //电子发票(普通发票)测试数据
        String t5 =  "01,10,011001700112,14280029,4.61,20180111,01916804770189053905,4F16,";

        //卷式发票(增值税)测试数据
        String t6 =  "01,11,3100173320,30856012,,,,865b,";

        //通行费发票 测试类型不存在
        String t7 =  "01,03,150001722060,00871843,118987.18,20180322,,CDA8,";

        InvoiceQrTextBean t = parser(t2);
        System.out.println(JSON.toJSONString(t));

    }

    public static InvoiceQrTextBean parser(String invoiceQrText){

        if(StringUtils.isBlank(invoiceQrText)){
            log.debug("invoiceQrText empty , invoiceQrText ={} ",invoiceQrText);
            return null;
        }

        // Guava's Splitter keeps empty pieces, so ",," yields an empty string at that position
        // instead of shifting later fields left.
        List<String> qrTextList = Splitter.on(INVOICE_QR_TEXT_SEPARATOR).splitToList(invoiceQrText);

        // Input with fewer than eight pieces returns null, which keeps the later get(7) calls
        // within bounds.
        if(qrTextList == null || qrTextList.size()<INVOICE_QR_TEXT_LENGTH ){
            log.debug("invoiceQrText parser error , invoiceQrText ={} , qrTextList={} ",invoiceQrText);
            return null;
        }

        InvoiceQrTextBean invoiceQrTextBean = new InvoiceQrTextBean();

        //01,04,3300164320,30856012,318.10,20180508,11475938679360667598,865b,
        String qrTextType = qrTextList.get(1);

        // Returns before any field is read; parserAndCheck reports this null as a type error.
        if("03".equals(qrTextType)){//通行费发票 : 01,03,150001722060,00871843,118987.18,20180322,,CDA8,
            return null;
        }

        //发票代码
        String invoiceCode = qrTextList.get(2);
        invoiceQrTextBean.setInvoiceCode(invoiceCode);

        //发票号码
        String invoiceNo = qrTextList.get(3);
        invoiceQrTextBean.setInvoiceNo(invoiceNo);

        //不含税金额
        String amountWithoutTax = qrTextList.get(4);
        // A blank amount stays null, while a non-numeric one throws NumberFormatException out of
        // parser.
        if(StringUtils.isNotBlank(amountWithoutTax)){
            invoiceQrTextBean.setAmountWithoutTax(new BigDecimal(amountWithoutTax));
        }

        //开票日期
        String paperDrewStr = qrTextList.get(5);
        // A date not in yyyyMMdd form makes Joda throw IllegalArgumentException, which parser does
        // not catch.
        if(StringUtils.isNotBlank(paperDrewStr)){
            Date paperDrewDate = dateTimeFormat.parseDateTime(qrTextList.get(5)).toDate();
            invoiceQrTextBean.setPaperDrewDate(paperDrewDate);
        }

        // For the sample "01,04,3300164320,...,865b,", position 1 is "04", so the ordinary case
        // stores position 6 as the check code and "865b" as the cipher. A type value not listed
        // here leaves type, check code and cipher unset.
        switch (qrTextType){
            case "01":
                invoiceQrTextBean.setInvoiceType(InvoiceTypeEnum.SPECIAL_VAT.getCode()); //发票种类
            //密文
                invoiceQrTextBean.setCipherInfo(qrTextList.get(7));
                break;
            case "04":
                invoiceQrTextBean.setInvoiceType(InvoiceTypeEnum.ORDINARY_VAT.getCode());
                invoiceQrTextBean.setCheckCode(qrTextList.get(6));//校验码

                invoiceQrTextBean.setCipherInfo(qrTextList.get(7));//密文

                break;
            case "10":
                invoiceQrTextBean.setInvoiceType(InvoiceTypeEnum.CE_VAT.getCode());
                invoiceQrTextBean.setCheckCode(qrTextList.get(6));//校验码

                invoiceQrTextBean.setCipherInfo(qrTextList.get(7));//密文

                break;
            case "11":
                invoiceQrTextBean.setInvoiceType(InvoiceTypeEnum.ROLL_VAT.getCode());

                invoiceQrTextBean.setCipherInfo(qrTextList.get(7));//密文

                break;
        }

        // The name follows whatever type the switch above set.
        invoiceQrTextBean.setInvoiceTypeName(InvoiceTypeEnum.getName(invoiceQrTextBean.getInvoiceType()));//发票类型名称

        return invoiceQrTextBean;
    }

    public static JsonResult parserAndCheck(String invoiceQrText){
        InvoiceQrTextBean invoiceQrTextBean =  parser(invoiceQrText);

        // Starts as failure code "1"; only a bean with no missing field switches it to "0".
        JsonResult jsonResult = new JsonResult("1","");

        StringBuffer message = new StringBuffer();

        // A null bean covers blank, short and type "03" input. A type below 1 ends the check with
        // the single type message.
        if(invoiceQrTextBean == null || invoiceQrTextBean.getInvoiceType() < 1 ){
            jsonResult.setMessage("解析失败：发票类型有误；");
            return jsonResult;
        }

        // Messages accumulate, so one result lists every bad field, not just the first.
        if(StringUtils.isBlank(InvoiceTypeEnum.getName(invoiceQrTextBean.getInvoiceType()))){
            message.append("发票类型不存在；");
        }

        if(StringUtils.isBlank(invoiceQrTextBean.getInvoiceCode())){
            message.append("发票代码有误；");
        }
        if(StringUtils.isBlank(invoiceQrTextBean.getInvoiceNo())){
            message.append("发票号码有误；");
        }

        // Types 1 and 3 need date, amount, cipher and check code. Type 2 needs all of these except
        // the check code. Type 4 needs only the cipher. Any other value adds no field checks.
        switch (invoiceQrTextBean.getInvoiceType()){
            case 1:
            case 3:
                //普通发票
                if(invoiceQrTextBean.getPaperDrewDate() == null){
                    message.append("开票日期有误；");
                }
                if(invoiceQrTextBean.getAmountWithoutTax() == null){
                    message.append("发票不含税金额有误；");
                }
                if(StringUtils.isBlank(invoiceQrTextBean.getCipherInfo())){
                    message.append("发票机密信息有误；");
                }
                if(StringUtils.isBlank(invoiceQrTextBean.getCheckCode())){
                    message.append("发票校验码有误；");
                }
                break;
            case 2:
                //专票
                if(invoiceQrTextBean.getPaperDrewDate() == null){
                    message.append("开票日期有误；");
                }
                if(invoiceQrTextBean.getAmountWithoutTax() == null){
                    message.append("不含税金额有误；");
                }
                if(StringUtils.isBlank(invoiceQrTextBean.getCipherInfo())){
                    message.append("机密信息有误；");
                }
                //校验码不需要非空校验
                break;
            case 4:
                //不需要非空校验   PapplyDrewDate 开票日期, AmountWithoutTax 不含税金额, CheckCode 校验码
                if(StringUtils.isBlank(invoiceQrTextBean.getCipherInfo())){
                    message.append("发票机密信息有误；");
                }

                break;
        }

        // A bean missing only its number returns "解析失败：发票号码有误；" with code "1" and no data.
        if(message.length()>0){
            jsonResult.setMessage("解析失败：" + message);
        }else{
            jsonResult.setCode("0");
            jsonResult.setMessage("解析成功!");
            jsonResult.setData(invoiceQrTextBean);
        }

        return jsonResult;
    }



}
