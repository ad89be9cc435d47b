/*
 * Holds queue names as public string constants, grouped by blank lines; the class has no state or
 * behaviour beyond these values.
 */
package com.meltadex.admin.common.constan;

/**
 * 队列名
 */
public final class QueueNames {
    /**
     * The constant names are not the queue names: INVOICE_VERIFY_UPLOAD_COLL, for example, is the
     * string "invoiceVerifyUpload", and a renamed constant keeps working only if its value stays
     * the same.
     */
    public static final String SETTLEMENT_UPLOAD = "settlementUpload";
    public static final String INVOICE_VALID_UPLOAD = "invoiceValidUpload";
    public static final String REMOTE_ORDER_OPER_RESPONSE = "remoteOrderOperationResponse";
    public static final String SALES_BILL_UPLOAD = "salesBillUpload";
    public static final String INVOICE_VERIFY_UPLOAD_COLL = "invoiceVerifyUpload";
    public static final String INVOICE_AUTH_UPLOAD_COLL = "invoiceAuthUpload";
    public static final String INVOICE_RECOGNITION_UPLOAD_COLL = "invoiceRecognitionUpload";
    public static final String SCAN_INVOICE_UPLOAD_COLL = "scanInvoiceUpload";


    /**
     * REMOTE_ORDER_QUERY_REQUEST and REMOTE_ORDER_OPER_REQUEST relate to
     * REMOTE_ORDER_OPER_RESPONSE above only by spelling; nothing in this class links them.
     */
    public static final String SETTLEMENT_RESULT = "settlementResult";
    public static final String SETTLEMENT_RESULT_DOWNLOAD = "settlementResultDownload";
    public static final String SETTLEMENT_ACTION_RESULT = "settlementActionResult";
    public static final String SETTLEMENT_COOPERATION = "settlementCooperation";
    public static final String SELLER_INVOICE_PUSH = "sellerInvoicePush";
    public static final String VEHICLE_SELLER_INVOICE_PUSH = "vehicleSellerInvoicePush";
    public static final String INVOICE_PURCHASER_PUSH = "invoicePurchaserPush";
    public static final String REMOTE_ORDER_QUERY_REQUEST = "remoteOrderQueryRequest";
    public static final String REMOTE_ORDER_OPER_REQUEST = "remoteOrderOperationRequest";

    public static final String SALES_BILL_RESULT = "salesBillResult";
    /**
     * Unlike every other value, this one starts with an uppercase letter and reads
     * "SalesBillIOperationAction", so it must be matched exactly as written.
     */
    public static final String SALES_BILL_OPERATION_ACTION = "SalesBillIOperationAction";
    public static final String SALES_BILL_INVOICE_PUSH = "salesBillInvoicePush";
    public static final String SALES_BILL_ACTION_RESULT = "salesBillActionResult";
    public static final String SALES_BILL_EXCEL_PUSH = "salesBillExcelPush";


    /**
     * Each of these four values is the matching upload queue name from the first group with
     * "Result" appended, e.g. "invoiceVerifyUpload" becomes "invoiceVerifyUploadResult".
     */
    public static final String INVOICE_VERIFY_UPLOAD_RESULT_COLL = "invoiceVerifyUploadResult";
    public static final String INVOICE_AUTH_UPLOAD_RESULT_COLL = "invoiceAuthUploadResult";
    public static final String INVOICE_RECOGNITION_UPLOAD_RESULT_COLL = "invoiceRecognitionUploadResult";
    public static final String SCAN_INVOICE_UPLOAD_RESULT_COLL = "scanInvoiceUploadResult";
    public static final String LOGISTIC_PUSH = "logisticPush";
    public static final String EXPORT_BILL_PURCHASER_PUSH = "exportBillPurchaserPush";
    public static final String PAYMENT_BOOK_PURCHASER_PUSH = "paymentBookPurchaserPush";

    public static final String PUSH_MATCH_SETTLEMENT = "pushMatchSettlement";
    public static final String CANCEL_MATCH_SETTLEMENT = "cancelMatchSettlement";

    public static final String INBOUND_ORDER_ITEM = "inboundOrderItem";

    /**
     * Record and record-item queues come in add/delete pairs whose values differ only by the
     * "delete" prefix and the capital letter after it.
     */
    public static final String SETTLEMENT_RECORD = "settlementRecord";
    public static final String DELETE_SETTLEMENT_RECORD = "deleteSettlementRecord";
    public static final String SETTLEMENT_RECORD_ITEM = "settlementRecordItem";
    public static final String DELETE_SETTLEMENT_RECORD_ITEM = "deleteSettlementRecordItem";
}
