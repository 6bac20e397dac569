/*
 * A class with no fields or methods, usable only as a type.
 */
package com.mq.kiddo.partner.ui.member.event

class TransferSuccessEvent
