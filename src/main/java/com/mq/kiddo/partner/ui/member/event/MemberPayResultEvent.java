/*
 * Wraps a WeChat Pay PayResp in a public field for passing along.
 */
package com.mq.kiddo.partner.ui.member.event;

import com.tencent.mm.opensdk.modelpay.PayResp;

public class MemberPayResultEvent {

  public MemberPayResultEvent(PayResp baseResp) {
    this.baseResp = baseResp;
  }

  public PayResp baseResp;
}
