package com.mq.kiddo.partner.base
