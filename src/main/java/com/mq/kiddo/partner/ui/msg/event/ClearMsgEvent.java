/*
 * Empty class with no fields, so an instance carries no data beyond its type.
 */
package com.mq.kiddo.partner.ui.msg.event;

public class ClearMsgEvent {
}
