package com.mq.kiddo.partner.entity

/**
 * A child node of a Category; none of its fields is read.
 */
class Children
