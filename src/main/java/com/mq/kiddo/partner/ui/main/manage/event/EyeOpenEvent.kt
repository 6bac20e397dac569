/*
 * Carries no data, so only the class of an instance conveys anything.
 */
package com.mq.kiddo.partner.ui.main.manage.event

class EyeOpenEvent
