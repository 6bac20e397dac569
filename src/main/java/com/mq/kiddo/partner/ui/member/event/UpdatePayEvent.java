/*
 * Wraps a WeChat Pay PayResp in a public field for passing along.
 */
package com.mq.kiddo.partner.ui.member.event;

import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 支付结果
 */
public class UpdatePayEvent {

  public UpdatePayEvent(PayResp baseResp) {
    this.baseResp = baseResp;
  }

  public PayResp baseResp;
}
