/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.mq.kiddo.partner.ui.member.bean;

public class ManualTransfetBody {
}
