/*
 * Strategy contract for cancelling an invoice, either from raw original invoice content or from an
 * invoice paired with its receipt record.
 */
package com.meltadex.admin.module.remote.handler;

import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;
import com.meltadex.admin.module.remote.domain.InvoiceTo;
import com.meltadex.admin.module.remote.domain.SfyResult;

/**
 * 策略：发票作废
 *
 */
public interface IInvoiceCancel {

    SfyResult pushCancel(String originalInvoice);

    SfyResult dealInvoiceCancel(InvoiceTo invoice, ReceiptMakeInvoice rec);

}
