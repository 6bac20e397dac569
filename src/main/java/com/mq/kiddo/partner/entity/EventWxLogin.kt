package com.mq.kiddo.partner.entity

/**
 * Posted by WXEntryActivity with the code of a WeChat authorisation.
 */
class EventWxLogin(val code: String)
