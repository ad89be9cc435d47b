/*
 * Strategy contract for red-reversing an invoice, either from raw original invoice content or from
 * an invoice paired with its receipt record.
 */
package com.meltadex.admin.module.remote.handler;

import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;
import com.meltadex.admin.module.remote.domain.InvoiceTo;
import com.meltadex.admin.module.remote.domain.SfyResult;

/**
 * 策略：发票红冲
 */
public interface IInvoiceRed {

    SfyResult pushRed(String originalInvoice);

    SfyResult dealInvoiceRed(InvoiceTo invoice, ReceiptMakeInvoice receiptMakeInvoice);

}
