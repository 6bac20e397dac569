/*
 * A singleton function object that builds a new HomeRepo on each call.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import com.mq.kiddo.partner.ui.main.home.repo.HomeRepo

private object HomeRepoFactory : () -> HomeRepo {
    override fun invoke(): HomeRepo = HomeRepo()
}
