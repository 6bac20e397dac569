/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.mq.kiddo.partner.entity;

public class IntentionUserEntity_$$ExternalSynthetic0 {
}
