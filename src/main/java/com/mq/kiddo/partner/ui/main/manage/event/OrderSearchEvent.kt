/*
 * Holds one search string that is fixed at construction and cannot change.
 */
package com.mq.kiddo.partner.ui.main.manage.event

class OrderSearchEvent(val search: String)
