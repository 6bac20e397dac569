/*
 * Holds one Int type value that is fixed at construction and cannot change.
 */
package com.mq.kiddo.partner.ui.main.manage.event

class OrderSourceTypeEvent(val type :Int)
