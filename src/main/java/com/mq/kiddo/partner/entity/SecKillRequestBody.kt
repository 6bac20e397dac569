/*
 * Wraps the seckill time point IDs in one list for a request body.
 */
package com.mq.kiddo.partner.entity

data class SecKillRequestBody(

	/**
	 * 秒杀时间点IDs
	 */
	val ids: List<String>
)
